/*
 * Carries an error's message, request id, HTTP status and optional stack-trace lines, which JAXB
 * reads straight from the fields because the class has no getters.
 */
package com.lorsatia.xmlcompare.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The body of an error response, and the error of a failed job.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ErrorMessage {

  private String message;

  private String requestId;

  private int statusCode;

  /**
   * In XML the lines nest as stackTrace/line elements; in JSON a null list is left out instead of
   * being written as null.
   */
  @XmlElementWrapper(name = "stackTrace")
  @XmlElement(name = "line")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private List<String> stackTrace;

  /**
   * Lets JAXB and Jackson create an empty instance before filling its fields.
   */
  public ErrorMessage() {
  }

  public ErrorMessage(String message, String requestId, int statusCode, List<String> stackTrace) {
    this.message = message;
    this.requestId = requestId;
    this.statusCode = statusCode;
    this.stackTrace = stackTrace;
  }

}
