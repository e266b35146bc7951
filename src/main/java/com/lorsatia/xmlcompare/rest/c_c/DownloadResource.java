/*
 * Serves an asynchronous job's result at GET downloads/{jobId}. download looks the job up through
 * SessionManager, and only for a job with file output does it let the job fill an OK response. The
 * other cases become 400 errors with messages from STRINGS, and IOExceptions become server errors.
 * STRINGS is built once at class load from length-prefixed chunks, each passed through toChars and
 * then decode.
 */
package com.lorsatia.xmlcompare.rest.c_c;

import com.lorsatia.xmlcompare.rest.c_e.SessionManager;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/")
@Api(value = "results", description = "Retrieve asynchronous comparison results")
@com.lorsatia.xmlcompare.c_a.Secured
public class DownloadResource {
  
  /**
   * Index 2 is the message for an unknown job; indexes 0 and 1 wrap the job id for a job without
   * file output.
   */
  private static final String[] STRINGS;
  
  static {
    // packed block of length-prefixed encoded chunks
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // Length of the first chunk; each later length is the char just after the previous chunk.
    char chunkLength = '\b';
    int pos = -1;
    while (true) {
      // pos starts at -1, so the first chunk spans 0 to 8. pos then becomes 8, the char there sets
      // the next length, and the next chunk starts at 9.
      pos++;
      decoded[count++] = decode(toChars(packed.substring(pos, pos + chunkLength)));
      // The loop stops once pos reaches the end, so the packed data may hold at most three chunks
      // or decoded overflows.
      if ((pos += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(pos);
    }
    STRINGS = decoded;
  }
  
  @ApiOperation(value = "Get a job's comparison result", response = String.class)
  @GET
  @Path("downloads/{jobId}")
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @ApiImplicitParams({
    @ApiImplicitParam(name = "Authorization", value = "JWT - i.e. 'Bearer ID_TOKEN'", required = true, dataType = "string", paramType = "header") })
  public Response download(@PathParam("jobId") String jobId) {
    // null means no job is known under this id.
    com.lorsatia.xmlcompare.rest.c_e.JobState comparisonResult = SessionManager.getSession(jobId);
    if (comparisonResult == null) {
      throw new BadRequestException(STRINGS[2]);
    } else {
      if (comparisonResult.isFileOutput()) {
        try {
          Response.ResponseBuilder builder = Response.ok();
          try {
            // An IllegalStateException from fillResponse becomes a 400 with its message, while an
            // IOException escapes to the outer catch as a server error.
            comparisonResult.fillResponse(builder);
          } catch (IllegalStateException e) {
            throw new BadRequestException(e.getMessage());
          }
          return builder.build();
        } catch (IOException e) {
          throw new ServerErrorException(e.getMessage(), e);
        }
      } else {
        // Jobs without file output cannot be fetched here.
        throw new BadRequestException(STRINGS[0] + jobId + STRINGS[1]);
      }
    }
  }
  
  /**
   * Single-char chunks get their char XORed with 0xbc first; longer ones pass through unchanged.
   */
  private static char[] toChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0xbc;
    }
    return chars;
  }
  
  /**
   * XORs each char in place with a key that cycles on position mod 7, then interns the result.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 143;
          break;
        case 1:
          key = 40;
          break;
        case 2:
          key = 174;
          break;
        case 3:
          key = 165;
          break;
        case 4:
          key = 212;
          break;
        case 5:
          key = 254;
          break;
        default:
          key = 188;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
