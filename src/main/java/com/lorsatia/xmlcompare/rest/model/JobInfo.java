/*
 * Read-only snapshot of comparison job activity: the counts of executing and queued jobs, the ids
 * of the executing jobs and the maximum concurrent pool size. The constructor fills it, and
 * getters are the only way to read it. Every field starts as null, and the NON_NULL rules leave
 * null fields out of the JSON output.
 */
package com.lorsatia.xmlcompare.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JobInfo {

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Integer comparisonJobsExecuting = null;

	@JsonInclude(JsonInclude.Include.NON_NULL)
		private Integer comparisonJobsQueued = null;

	/**
	 * In XML the ids appear as executingJobId elements inside an executingJobIds wrapper; in JSON
	 * they form the executingJobIds array.
	 */
	@XmlElementWrapper(name = "executingJobIds")
	@XmlElement(name = "executingJobId")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("executingJobIds")
		private String[] executingJobIds = null;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Integer maxConcurrentPoolSize = null;

	public JobInfo() {
	}

	
	public JobInfo(Integer comparisonJobsExecuting, 
          Integer comparisonJobsQueued,
          String[] executingJobIds,
          Integer maxConcurrentPoolSize) {
    this.comparisonJobsExecuting = comparisonJobsExecuting;
    this.comparisonJobsQueued = comparisonJobsQueued;
    // The array is stored as passed, so later changes the caller makes to it show through the
    // getter.
    this.executingJobIds = executingJobIds;
    this.maxConcurrentPoolSize = maxConcurrentPoolSize;
  }

  public Integer getComparisonJobsExecuting() {
    return comparisonJobsExecuting;
  }

  public Integer getComparisonJobsQueued() {
    return comparisonJobsQueued;
  }

  public String[] getExecutingJobIds() {
    return executingJobIds;
  }

  public Integer getMaxConcurrentPoolSize() {
    return maxConcurrentPoolSize;
  }

}
