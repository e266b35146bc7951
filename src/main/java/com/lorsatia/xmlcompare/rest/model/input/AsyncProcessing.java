/*
 * Holds the async settings of a comparison request, a callback string and an optional output IO,
 * bound field by field in XML and leaving output out of JSON when it is null.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "async")
@XmlAccessorType(XmlAccessType.FIELD)
public class AsyncProcessing {

  /**
   * Starts as an empty string, so an instance built with no arguments never returns null from
   * getCallback.
   */
  private String callback = "";
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private IO    output   = null;

  public AsyncProcessing() {}

  public AsyncProcessing(String callback, IO output) {
    this.callback = callback;
    this.output = output;
  }

  public String getCallback() {
    return callback;
  }

  public IO getOutput() {
    return output;
  }
}
