/*
 * Abstract base holding the name and description shared by typed pipeline parameters. JAXB binds
 * it by field, and Swagger documents name as required.
 */
package com.lorsatia.xmlcompare.rest.model;

import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A configuration parameter of a pipeline, with a default value of type T.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Parameter<T> {

  @ApiModelProperty(name = "name", value = "Name of the parameter", required = true)
  @XmlElement(name = "name")
  protected String name;

  @ApiModelProperty(name = "description", value = "Description of the parameter")
  @XmlElement(name = "description")
  protected String description;

  public String getName() {
    return name;
  }

}
