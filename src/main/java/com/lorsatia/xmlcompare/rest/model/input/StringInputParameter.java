/*
 * Carries a named string input parameter, selected by the type name "string" when Jackson reads a
 * polymorphic list.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * String value of a configuration parameter
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@JsonTypeName("string")
public class StringInputParameter extends InputParameter {

  /**
   * Stays null when the no-arg constructor is used and nothing fills it.
   */
  private String value;

  public StringInputParameter() {}

  public StringInputParameter(String name, String value) {
    super(name);
    this.value = value;
  }

  public String getValue() {
    return value;
  }

}
