/*
 * Holds one string value as an IO entry; the value is fixed at construction, since no setter
 * exists.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Locally hosted, string input entry.
 *
 */
@XmlTransient
public class StringIO extends IO {

  private String value;

  public StringIO() {
  }

  public StringIO(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
