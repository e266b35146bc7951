/*
 * Names a file-system path as an input or output. Jackson binds it under the type name "file", and
 * both annotations pin reading and writing to this class rather than the IO base.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * File system input/output
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@JsonTypeName("file")
@JsonDeserialize(as = FileIO.class)
@JsonSerialize(as = FileIO.class)
public class FileIO extends IO {

  private String path;

  /**
   * Lets JAXB and Jackson create an empty instance before setting path.
   */
  public FileIO() {}

  public FileIO(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

}
