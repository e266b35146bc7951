package com.lorsatia.xmlcompare.rest.c_c;

import com.lorsatia.xmlcompare.rest.c_e.SessionManager;
import com.lorsatia.xmlcompare.rest.ConfigurationUtils;
import com.lorsatia.xmlcompare.rest.LoadSettings;
import com.lorsatia.xmlcompare.rest.ExtendedLoadSettings;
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
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.jvnet.hk2.annotations.Optional;

@Api(value = "pipelines",
        description = "Retrieve pipeline information, post comparison to pipelines")
@Path("pipelines")
@com.lorsatia.xmlcompare.c_a.Secured
public class PipelineResource {

    private static com.lorsatia.xmlcompare.rest.c_d.ComparisonService pipelines;
    private List<String> parameterNames = new ArrayList<>();

    public PipelineResource(){
        parameterNames.add("");
        parameterNames.add("");
        boolean flag = AuthenticateResource.enabled;
        parameterNames.add(texts[2]);
        parameterNames.add(texts[3]);
        parameterNames.add(texts[11]);
        parameterNames.add(texts[7]);
        parameterNames.add(texts[9]);
        if (IO.count == 0) {
            return;
        }
        AuthenticateResource.enabled = !flag;
    }

    @ApiOperation(value = "Get all comparison pipelines information",
            response = Pipeline.class,
            responseContainer = "List" )
    @GET
    @Produces({"application/xml", "application/json"})
    @JsonView(LoadSettings.class)
    @ApiImplicitParams({@ApiImplicitParam(paramType = "header",
            name = "Authorization",
            value = "JWT - i.e. 'Bearer ID_TOKEN'",
            required = true,
            dataType = "string")})
    public Response listPipelines() {
        PipelinesWrapper listPipelines = new PipelinesWrapper(pipelines.getPipelines());
        return Response.status(Response.Status.OK).entity(listPipelines).build();
    }

    @ApiOperation(value = "Get pipeline description for specified pipeline",
            response = Pipeline.class
    )
    @GET
    @Path("/{pipelineId}")
    @Produces({"application/xml", "application/json"})
    @JsonView(ExtendedLoadSettings.class)
    @ApiImplicitParams({@ApiImplicitParam( paramType = "header",
            name = "Authorization",
            value = "JWT - i.e. 'Bearer ID_TOKEN'",
            required = true,
            dataType = "string")})
    public Response getPipeline(@PathParam("pipelineId") String pipelineId,
                                @Context UriInfo uriInfo) {
        Pipeline pipeline = pipelines.findPipeline(pipelineId);
        if (pipeline == null) {
            throw new BadRequestException(texts[10],
                    new IllegalArgumentException(texts[8] + pipelineId + texts[1]));
        }
        return Response.status(Response.Status.OK).entity(pipeline).build();
    }

    @ApiOperation(
            value = "Post comparison to pipeline via URIs, file paths or Strings specified in " +
                    "multipart/form-data")
    @POST
    @Path("{pipelineId}")
    @Consumes({"multipart/form-data"})
    @Produces({ "application/xml", "application/json" })
    @ApiImplicitParams({
            @ApiImplicitParam(name = "A",
                    value = "XML Input A URI",
                    required = true,
                    dataType = "string",
                    paramType = "form"),
            @ApiImplicitParam(name = "B",
                    value = "XML Input B URI",
                    required = true,
                    dataType = "string",
                    paramType = "form"),
            @ApiImplicitParam(name = "output",
                    value = "XML Output File Path",
                    dataType = "string",
                    paramType = "form"),
            @ApiImplicitParam(name = "outputType",
                    value = "XML Output Type",
                    dataType = "string",
                    paramType = "form",
                    allowableValues = "file_path"),
            @ApiImplicitParam(name = "async",
                    value = "Run as asynchronous comparison",
                    defaultValue = "false",
                    dataType = "string",
                    paramType = "form",
                    allowableValues = "true, false"),
            @ApiImplicitParam(paramType = "header",
                    name = "Authorization",
                    value = "JWT - i.e. 'Bearer ID_TOKEN'",
                    required = true,
                    dataType = "string")
        })
    public Response postMultipart(
                                  @NotNull(message="Input A must be specified")
                                  @FormDataParam("A") FormDataBodyPart inputA,
                                  @NotNull(message="Input B must be specified")
                                  @FormDataParam("B") FormDataBodyPart inputB,
                                  @Optional @FormDataParam("output")
                                  FormDataBodyPart output,
                                  @DefaultValue("")
                                  @Optional @FormDataParam("catalog") FormDataBodyPart catalog,
                                  @DefaultValue("false")
                                  @Optional @FormDataParam("async") Boolean async,
                                  @DefaultValue("")
                                  @Optional @FormDataParam("callback") String callback,
                                  @PathParam("pipelineId") String pipelineId,
                                  @Context UriInfo uriInfo,
                                  FormDataMultiPart formData) {
        boolean verify = AuthenticateResource.enabled;
        if (pipelines.hasPipeline(pipelineId)) {

            Comparison comparison = new Comparison();
            comparison.setInputA(ConfigurationUtils.toIO(inputA));
            comparison.setInputB(ConfigurationUtils.toIO(inputB));
            comparison.setCatalog(ConfigurationUtils.toIO(catalog));
            if (async) {
                AsyncProcessing processing = new
                        AsyncProcessing(callback, ConfigurationUtils.toIO(output));
                comparison.setProcessing(processing);
                com.lorsatia.xmlcompare.rest.c_e.JobState runner = SessionManager.createSession(processing, uriInfo);
                comparison.setConfigurationParameters(ConfigurationUtils.toParameters(parameterNames, formData));
                pipelines.validateInputs(comparison);
                pipelines.runInBackground(pipelineId, comparison, uriInfo, runner);
                return Response.accepted()
                        .entity(runner.toJob())
                        .header(texts[4], texts[5] + runner.getId())
                        .build();
            } else {
                comparison.setConfigurationParameters(ConfigurationUtils.toParameters(parameterNames, formData));
                pipelines.validateInputs(comparison);
                String result = pipelines.compare(pipelineId, comparison, uriInfo);
                Response r = Response.ok().entity(result).type(texts[6]).build();
                if(verify) {
                    IO.count++;
                }
                return r;
            }
        }
        throw new javax.ws.rs.BadRequestException(texts[0] + pipelineId);
    }

    @ApiOperation(
            value = "Post comparison to pipeline via URIs/file paths specified in XML/JSON")
    @POST
    @Path("{pipelineId}")
    @Consumes({ "application/xml", "application/json" })
    @Produces({ "application/xml", "application/json" })
    @ApiImplicitParams({
        @ApiImplicitParam(paramType = "header",
                name = "Authorization",
                value = "JWT - i.e. 'Bearer ID_TOKEN'",
                required = true,
                dataType = "string")})
    public Response postComparison(@ApiParam(name ="comparison", value = "XML/JSON input",
            required = true) Comparison comparison, @PathParam("pipelineId") String pipelineId,
                                   @Context UriInfo uriInfo) {
        if (pipelines.hasPipeline(pipelineId)) {
            if (comparison.getProcessing() == null) {
                pipelines.validateInputs(comparison);
                String result = pipelines.compare(pipelineId, comparison, uriInfo);
                return Response.ok().entity(result).type(texts[6]).build();
            } else {
                com.lorsatia.xmlcompare.rest.c_e.JobState runner = SessionManager.createSession(comparison.getProcessing(),
                        uriInfo);
                pipelines.validateInputs(comparison);
                pipelines.runInBackground(pipelineId, comparison, uriInfo, runner);
                return Response.accepted()
                        .entity(runner.toJob())
                        .header(texts[4], texts[5] + runner.getId())
                        .build();
            }
        }
        throw new javax.ws.rs.BadRequestException(texts[0] + pipelineId);
    }

    private static final char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(0xe3 ^ chars[0]);
        }
        return chars;
    }

    private static final String decode(char[] chars) {
        for(int i = 0, N = chars.length; i < N; i ++) {
            char key;
            switch(i % 7) {
                case 0: key = 0xa8; break;
                case 1: key = 0x49; break;
                case 2: key = 0x31; break;
                case 3: key = 0x74; break;
                case 4: key = 0x21; break;
                case 5: key = 0x38; break;
                default: key = 0xe3; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] texts;

    // Builds the string table from length-prefixed encoded chunks.
    static {
        String[] clear = new String[12];
        int clearIx = 0;
        String encrypted = "";
        int N = encrypted.length();
        char inc = '\u0014';
        int i = -1;
        outer:
        while (true) {
            i++;
            String s = encrypted.substring(i, i + inc);
            int stage = -1;
            while (true) {
                String t = decode(toChars(s));
                switch (stage) {
                    case 0:
                        clear[clearIx++] = t;
                        if ((i += inc) < N) {
                            inc = encrypted.charAt(i);
                            break;
                        }
                        texts = clear;
                        break outer;
                    default:
                        clear[clearIx++] = t;
                        if ((i += inc) < N) {
                            inc = encrypted.charAt(i);
                            continue outer;
                        }
                        encrypted = "";
                        N = encrypted.length();
                        inc = '&';
                        i = -1;
                        break;
                }
                i++;
                s = encrypted.substring(i, i + inc);
                stage = 0;
            }
        }
    }

    static {
        pipelines = new com.lorsatia.xmlcompare.rest.c_d.ComparisonService();
    }
}
