/*
 * Carries a named boolean input parameter; the type name "boolean" selects this class when Jackson
 * reads a polymorphic parameter list.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Boolean value of a configuration parameter
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@JsonTypeName("boolean")
public class BooleanInputParameter extends InputParameter {

  private boolean value;

  public BooleanInputParameter() {}

  public BooleanInputParameter(String name, boolean value) {
    super(name);
    this.value = value;
  }

  /**
   * Boxes the primitive field, so it never returns null, and an unset value reads as false.
   */
  public Boolean getValue() {
    return value;
  }

}
