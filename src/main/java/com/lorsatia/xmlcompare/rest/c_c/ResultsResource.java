/*
 * Serves GET downloads/{jobId}, behind the Secured annotation. It looks up the job through
 * JobManager and answers 400 if the job is unknown or not yet complete. For a finished job, the
 * job writes its own result into an OK response builder. Result-writing failures are mapped to 400
 * or to a server error. Message texts come from the MESSAGES table, which is filled once when the
 * class loads.
 */
package com.lorsatia.xmlcompare.rest.c_c;

import com.lorsatia.xmlcompare.c_a.Secured;
import com.lorsatia.xmlcompare.rest.c_e.JobHandle;
import com.lorsatia.xmlcompare.rest.c_e.JobManager;
import com.lorsatia.xmlcompare.rest.exceptions.ServerErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/** Returns a job's comparison result once the comparison has completed. */
@Path("/")
@Api(value = "results", description = "Retrieve asynchronous comparison results")
@Secured
public class ResultsResource {
  @ApiOperation(value = "Get a job's comparison result", response = String.class)
  @GET
  @Path("downloads/{jobId}")
  @Produces({ "application/xml", "application/json" })
  @ApiImplicitParams({
    @ApiImplicitParam(name = "Authorization", value = "JWT - i.e. 'Bearer ID_TOKEN'", required = true, dataType = "string", paramType = "header")
  })

  public Response download(@PathParam("jobId") String jobId) {
    // An unknown jobId yields null here and is answered with a 400 rather than a 404.
    final JobHandle job = JobManager.getJob(jobId);
    if (job == null) {
      throw new BadRequestException(MESSAGES[0]);
    }

    // The call never waits: an unfinished job falls through to the 400 at the end, whose message
    // carries the jobId.
    if (job.isComplete()) {
      try {
        final Response.ResponseBuilder builder = Response.ok();
        try {
          // writeResult sets the entity and headers on the builder. An IllegalStateException is
          // reported as a 400 with the same message, while an IOException is caught by the outer
          // try and becomes a ServerErrorException.
          job.writeResult(builder);
        } catch (IllegalStateException e) {
          throw new BadRequestException(e.getMessage());
        }

        return builder.build();
      } catch (IOException e) {
        throw new ServerErrorException(e.getMessage(), e);
      }
    }

    throw new BadRequestException(MESSAGES[2]+jobId+MESSAGES[1]);

  }
  /**
   * Indices 0 to 2 are used by download, so the array size of 3 must grow if more messages are
   * added.
   */
  private static final String[] MESSAGES;
  static {
    String[] messages = new String[3];
    int count = 0;
    String packed = "";
    int length = "".length();
    char chunkLength = '\f';
    int offset = -1;
    while (true) {
      offset++;
      // Each pass takes chunkLength characters that start just after offset and runs them through
      // both XOR helpers. The character right after a chunk gives the next chunk's length, and the
      // offset++ at the top of the loop skips over it.
      messages[count++] = fromXorChars(toXorChars(packed.substring(offset, offset + chunkLength)));
      if ((offset += chunkLength) >= length) {
        break;
      }
      chunkLength = packed.charAt(offset);
    }
    MESSAGES = messages;
  }
  static private char[] toXorChars(String str) {
    char[] charArray = str.toCharArray();
    // Only a one-character chunk gets this extra XOR before the cycling key.
    if (charArray.length < 2) {
      charArray[0] ^= 121;
    }
    return charArray;
  }

  static private String fromXorChars(char[] charArray) {
    int i = 0;
    for (int l = charArray.length; i < l; i++) {
      // The key repeats every 7 characters because of i % 7.
      charArray[i] ^= (new int[] { 32, 89, 140, 246, 83, 119, 121 })[(i % 7)];
    }
    return new String(charArray).intern();
  }
}
