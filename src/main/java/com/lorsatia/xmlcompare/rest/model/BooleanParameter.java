/*
 * A Parameter subtype whose default value is a boolean, bound to defaultValue in both XML and
 * JSON; the three-argument constructor also fills the name and description fields inherited from
 * Parameter.
 */
package com.lorsatia.xmlcompare.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class BooleanParameter extends Parameter<Boolean> {

  /**
   * Held as a primitive, so it reads false until it is set.
   */
  @ApiModelProperty(name = "defaultValue", value = "Default value of the parameter", allowableValues = "true, false", required = true)
  @XmlElement(name = "defaultValue")
  @JsonProperty("defaultValue")
  private boolean defaultValue;

  public BooleanParameter() {
  }

  public BooleanParameter(String name, String description, boolean defaultValue) {
    this.name = name;
    this.description = description;
    this.defaultValue = defaultValue;
  }

  public Boolean getDefaultValue() {
    return defaultValue;
  }

  /**
   * The argument is unboxed into the primitive field, so passing null throws a
   * NullPointerException.
   */
  public void setDefaultValue(Boolean defaultValue) {
    this.defaultValue = defaultValue;
  }

}
