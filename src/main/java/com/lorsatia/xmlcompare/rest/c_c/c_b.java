package com.lorsatia.xmlcompare.rest.c_c;

import com.lorsatia.xmlcompare.rest.c_d.c_a;
import com.lorsatia.xmlcompare.rest.c_e.c_f;
import com.lorsatia.xmlcompare.rest.c_g;
import com.lorsatia.xmlcompare.rest.c_r;
import com.lorsatia.xmlcompare.rest.c_s;
import com.lorsatia.xmlcompare.rest.exceptions.BadRequestException;
import com.lorsatia.xmlcompare.rest.model.Pipeline;
import com.lorsatia.xmlcompare.rest.model.PipelinesWrapper;
import com.lorsatia.xmlcompare.rest.model.input.AsyncProcessing;
import com.lorsatia.xmlcompare.rest.model.input.Comparison;
import com.lorsatia.xmlcompare.rest.model.input.IO;
import com.fasterxml.jackson.annotation.JsonView;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.jvnet.hk2.annotations.Optional;

@Api(value = "pipelines", description = "Retrieve pipeline information, post comparison to pipelines")
@Path("pipelines")
@com.lorsatia.xmlcompare.c_a.Secured
public class c_b {
  
  private static final String[] STRINGS;
  private static c_a service;
  private List<String> parameterNames = new ArrayList<>();
  
  static {
    // two packed blocks of length-prefixed encoded chunks
    String[] decoded = new String[12];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u000b';
    int pos = -1;
    boolean lastBlock = false;
    while (true) {
      pos++;
      decoded[count++] = decode(toChars(packed.substring(pos, pos + chunkLength)));
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      lastBlock = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0007';
      pos = -1;
    }
    STRINGS = decoded;
    service = new c_a();
  }
  
  public c_b() {
    parameterNames.add("");
    parameterNames.add("");
    boolean flag = c_d.c_b;
    parameterNames.add(STRINGS[6]);
    parameterNames.add(STRINGS[10]);
    parameterNames.add(STRINGS[11]);
    parameterNames.add(STRINGS[7]);
    parameterNames.add(STRINGS[9]);
    // toggle the shared state flag once the counter has been used
    if (IO.c_a != 0) {
      c_d.c_b = !flag;
    }
  }
  
  @ApiOperation(value = "Get all comparison pipelines information", response = Pipeline.class,
      responseContainer = "List")
  @GET
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @JsonView(c_r.class)
  @ApiImplicitParams({
    @ApiImplicitParam(name = "Authorization", value = "JWT - i.e. 'Bearer ID_TOKEN'", required = true, dataType = "string", paramType = "header") })
  public Response c_a() {
    PipelinesWrapper pipelines = new PipelinesWrapper(service.c_a());
    return Response.status(Status.OK).entity(pipelines).build();
  }
  
  @ApiOperation(value = "Get pipeline description for specified pipeline",
      response = Pipeline.class)
  @GET
  @Path("/{pipelineId}")
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @JsonView(c_s.class)
  @ApiImplicitParams({
    @ApiImplicitParam(name = "Authorization", value = "JWT - i.e. 'Bearer ID_TOKEN'", required = true, dataType = "string", paramType = "header") })
  public Response c_a(@PathParam("pipelineId") String pipelineId, @Context UriInfo uriInfo) {
    
    if (service.c_a(pipelineId) == null) {
      throw new BadRequestException(
          STRINGS[1],
          new IllegalArgumentException(STRINGS[0] + pipelineId + STRINGS[3]));
    }

    return Response.status(Status.OK).entity(service.c_a(pipelineId)).build();
  }
  
  @ApiOperation(
      value = "Post comparison to pipeline via URIs," +
        " file paths or Strings specified in multipart/form-data")
  @POST
  @Path("{pipelineId}")
  @Consumes({ MediaType.MULTIPART_FORM_DATA })
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @ApiImplicitParams({
    @ApiImplicitParam(name = "A", value = "XML Input A URI", required = true,
        dataType = "string", paramType = "form"),
    @ApiImplicitParam(name = "B", value = "XML Input B URI", required = true,
        dataType = "string", paramType = "form"),
    @ApiImplicitParam(name = "output", value = "XML Output File Path",
        dataType = "string", paramType = "form"),
    @ApiImplicitParam(name = "outputType", value = "XML Output Type", allowableValues = "file_path",
        dataType = "string", paramType = "form"),
    @ApiImplicitParam(name = "async", value = "Run as asynchronous comparison", allowableValues = "true, false",
        dataType = "string", paramType = "form", defaultValue = "false"),
    @ApiImplicitParam(name = "Authorization", value = "JWT - i.e. 'Bearer ID_TOKEN'", required = true,
        dataType = "string", paramType = "header") })
  public Response c_a(@NotNull(message = "Input A must be specified") @FormDataParam("A") FormDataBodyPart leftInput,
                      @NotNull(message = "Input B must be specified") @FormDataParam("B") FormDataBodyPart rightInput,
                      @Optional @FormDataParam("output") FormDataBodyPart output,
                      @DefaultValue("") @Optional @FormDataParam("catalog") FormDataBodyPart catalog,
                      @DefaultValue("false") @Optional @FormDataParam("async") Boolean async,
                      @DefaultValue("") @Optional @FormDataParam("callback") String callback,
                      @PathParam("pipelineId") String pipelineId,
                      @Context UriInfo uriInfo,
                      FormDataMultiPart parameters) {
    boolean flag = c_d.c_b;
    if (service.c_b(pipelineId)) {
      Comparison multipartComparison = new Comparison();
      multipartComparison.setInputA(c_g.c_a(leftInput));
      multipartComparison.setInputB(c_g.c_a(rightInput));
      multipartComparison.setCatalog(c_g.c_a(catalog));
      
      if (async) {
        AsyncProcessing processing = new AsyncProcessing(callback, c_g.c_a(output));
        multipartComparison.setProcessing(processing);
        com.lorsatia.xmlcompare.rest.c_e.c_d comparisonResult = c_f.c_a(processing, uriInfo);  // create a new job
        multipartComparison.setConfigurationParameters(
        c_g.c_a(parameterNames, parameters));
        service.c_a(multipartComparison);
        service.c_a(pipelineId, multipartComparison, uriInfo, comparisonResult);
        return Response.accepted().entity(comparisonResult.c_a()).header(STRINGS[2],
            STRINGS[8] + comparisonResult.c_l()).build();
      } else {  // synchronous comparison
        multipartComparison.setConfigurationParameters(
            c_g.c_a(parameterNames, parameters));
        service.c_a(multipartComparison);
        String result = service.c_a(pipelineId, multipartComparison, uriInfo);
        Response response = Response.ok().entity(result).type(
            STRINGS[5]).build();
        if (flag) {
          IO.c_a++;
        }
        return response;
      }
      
    } else {
      throw new javax.ws.rs.BadRequestException(STRINGS[4] + pipelineId);
    }
    
  }
  
  @ApiOperation(
      value = "Post comparison to pipeline via URIs/file paths specified in XML/JSON")
  @POST
  @Path("{pipelineId}")
  @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @ApiImplicitParams({
    @ApiImplicitParam(name = "Authorization", value = "JWT - i.e. 'Bearer ID_TOKEN'", required = true, dataType = "string", paramType = "header") })
  public Response c_a(@ApiParam(name = "comparison", value = "XML/JSON input", required = true)
                      Comparison comparison,
                      @PathParam("pipelineId") String pipelineId,
                      @Context UriInfo uriInfo) {
    if (service.c_b(pipelineId)) {
      // either an asynchronous comparison with a output specified
      // or a synchronous comparison
      if (comparison.getProcessing() != null) {
        com.lorsatia.xmlcompare.rest.c_e.c_d comparisonResult = c_f.c_a(comparison.getProcessing(), uriInfo);
        service.c_a(comparison);
        service.c_a(pipelineId, comparison, uriInfo, comparisonResult);
        return Response.accepted().entity(comparisonResult.c_a()).header(
            STRINGS[2], STRINGS[8] + comparisonResult.c_l()).build();
        
      } else { // synchronous output in response body
        service.c_a(comparison);      
        String result = service.c_a(pipelineId, comparison, uriInfo);
        return Response.ok().entity(result).type(
            STRINGS[5]).build();
      }
        
    } else {
      throw new javax.ws.rs.BadRequestException(STRINGS[4] + pipelineId);
    }
  }
  
  private static char[] toChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x9f;
    }
    return chars;
  }
  
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 225;
          break;
        case 1:
          key = 150;
          break;
        case 2:
          key = 244;
          break;
        case 3:
          key = 119;
          break;
        case 4:
          key = 176;
          break;
        case 5:
          key = 247;
          break;
        default:
          key = 159;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
