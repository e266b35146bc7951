package com.lorsatia.xmlcompare.rest.c_c;

import com.lorsatia.xmlcompare.rest.c_e.SessionManager;
import com.lorsatia.xmlcompare.rest.model.Job;
import com.lorsatia.xmlcompare.rest.model.JobInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Api(value = "jobs",
     description = "Retrieve job information for asynchronous comparisons")
@Path("jobs")
@com.lorsatia.xmlcompare.c_a.Secured
public class JobResource {

    @GET
    @Path("info")
    @Produces({ "application/xml", "application/json" })
    public JobInfo getJobInfo(){
        Integer executing = com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getActiveCount();
        Integer queued = com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getQueueSize();
        Integer maxPoolSize = com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getMaxPoolSize();

        String[] jobids = SessionManager.getRunningIds();

        return new JobInfo(executing, queued, jobids, maxPoolSize);
    }

    @ApiOperation(
            value = "Get job information for specified job")
    @GET
    @Path("{jobId}")
    @Produces({ "application/xml", "application/json" })
    @ApiImplicitParams({@ApiImplicitParam(paramType = "header",
        name = "Authorization",
        value = "JWT - i.e. 'Bearer ID_TOKEN'",
        required = true,
        dataType = "string")})
    public Job getJob(@PathParam("jobId") String id) {
        com.lorsatia.xmlcompare.rest.c_e.JobState runner = SessionManager.getSession(id);
        if (runner == null) {
            throw new NotFoundException();
        }
        return runner.toJob();
    }

    @ApiOperation(
            value = "Cancel a specified queued job.")
    @DELETE
    @Path("{jobId}")
    @Produces({ "application/xml", "application/json" })
    @ApiImplicitParams({@ApiImplicitParam(paramType = "header",
        name = "Authorization",
        value = "JWT - i.e. 'Bearer ID_TOKEN'",
        required = true,
        dataType = "string")})
    public Job cancelJob(@PathParam("jobId") String id) {
        com.lorsatia.xmlcompare.rest.c_e.JobState runner = SessionManager.terminateSession(id);
        if (runner == null) {
            throw new NotFoundException();
        }
        return runner.toJob();
    }
}
