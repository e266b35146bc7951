/*
 * Holds one job's state for XML or JSON output, bound by field. Any null field, such as error or
 * output, is left out of JSON, while the primitive counters are always written.
 */
package com.lorsatia.xmlcompare.rest.model;

import com.lorsatia.xmlcompare.rest.model.input.IO;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A snapshot of an asynchronous comparison job.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Job {

  /**
   * The stages in declaration order. The field below shares this type's name, so in declarations
   * status means the type.
   */
  public enum status {
    QUEUED, SUBMITTED, STARTED, INPUTS_LOADING_A, INPUTS_LOADING_B, INPUT_FILTER_CHAIN_A,
    INPUT_FILTER_CHAIN_B, COMPARISON_RUNNING, OUTPUT_FILTERS, SAVING, FINISHED, FAILED, DELETED
  }

  private String id;
  private status status;
  private Date submitDate;
  private Date startDate;
  /**
   * As a long, this is written even when it is 0, whereas the Date fields drop out of JSON when
   * null.
   */
  private long queueTime;
  private Date finishDate;
  private String duration;
  private int totalSteps;
  private int completedSteps;
  private double progress;
  private String currentStep;
  private ErrorMessage error;
  private IO output;

  public Job() {
  }

  /**
   * The argument order differs from the field order: the dates come first, and id and status sit
   * further along, so check positions at call sites.
   */
  public Job(Date startDate, long queueTime, Date submitDate, Date finishDate, String duration, String id,
      int totalSteps, int completedSteps, double progress, String currentStep, status status,
      ErrorMessage error, IO output) {
    this.startDate = startDate;
    this.queueTime = queueTime;
    this.submitDate = submitDate;
    this.finishDate = finishDate;
    this.duration = duration;
    this.id = id;
    this.totalSteps = totalSteps;
    this.completedSteps = completedSteps;
    this.progress = progress;
    this.currentStep = currentStep;
    this.status = status;
    this.error = error;
    this.output = output;
  }

}
