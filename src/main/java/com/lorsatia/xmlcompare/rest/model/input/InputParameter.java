/*
 * Abstract base for named input parameters. On JSON input the concrete class comes from a "type"
 * property, where "boolean" and "string" map to their subclasses. The name is bound as an XML
 * element. The API model instead names parameterType as its discriminator.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Input parameter value
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
  @JsonSubTypes.Type(value = BooleanInputParameter.class, name = "boolean"),
  @JsonSubTypes.Type(value = StringInputParameter.class, name = "string")
})
@ApiModel(value = "InputParameter",
subTypes = {
  BooleanInputParameter.class,
  StringInputParameter.class},
discriminator = "parameterType")
public abstract class InputParameter {
  @XmlElement(name = "name")
  public String name;
  
  // Neither constructor assigns this, so it stays null unless the setter or a binder fills it.
  public String parameterType;

  public static boolean flag;

  public String getName() {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public InputParameter(String name) {
    this.name = name;
  }
  
  public InputParameter() {}

  public String getParameterType() {
    return parameterType;
  }

  public void setParameterType(String parameterType) {
    this.parameterType = parameterType;
  }
}
