/*
 * Holds a list of pipelines under a pipelines root element. For Jackson XML, useWrapping false
 * writes each entry directly as a pipeline element, with no inner wrapper element.
 */
package com.lorsatia.xmlcompare.rest.model;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "pipelines")
public class PipelinesWrapper {
 
  @JacksonXmlProperty(localName = "pipeline")
  @JacksonXmlElementWrapper(useWrapping = false)
  @JsonUnwrapped
  protected List<Pipeline> pipelines;
 
  public PipelinesWrapper() { }
 
  /**
   * The list is kept by reference, not copied.
   */
  public PipelinesWrapper(List<Pipeline> pipelines) {
    this.pipelines = pipelines;
  }
 
  public List<Pipeline> getPipelines() {
    return pipelines;
  }
 
}
