/*
 * A Parameter subtype carrying a String default value, written as defaultValue in XML and JSON;
 * the three-argument constructor also fills the inherited name and description fields.
 */
package com.lorsatia.xmlcompare.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class StringParameter extends Parameter<String> {

  /**
   * Unlike BooleanParameter's primitive flag, this field can be null, for example after the
   * no-argument constructor.
   */
  @ApiModelProperty(name = "defaultValue", value = "Default value of the parameter", required = true)
  @XmlElement(name = "defaultValue")
  @JsonProperty("defaultValue")
  private String defaultValue;

  public StringParameter() {
  }

  public StringParameter(String name, String description, String defaultValue) {
    this.name = name;
    this.description = description;
    this.defaultValue = defaultValue;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

}
