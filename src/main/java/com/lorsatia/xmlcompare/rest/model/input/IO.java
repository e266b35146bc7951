package com.lorsatia.xmlcompare.rest.model.input;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A type of input or output (object)
 */
@XmlAccessorType(XmlAccessType.FIELD)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")  // add a type property in the serialized output (based on the object class)
@JsonSubTypes({
  // These names are the values of the JSON "type" property, and each must match its subclass's
  // @JsonTypeName.
  @JsonSubTypes.Type(value = HttpIO.class, name = "http"),
  @JsonSubTypes.Type(value = FileIO.class, name = "file"),
  @JsonSubTypes.Type(value = AwsS3IO.class, name = "aws_s3"),
  @JsonSubTypes.Type(value = AzureBlobIO.class, name = "azure_blob"),
  @JsonSubTypes.Type(value = GoogleCloudIO.class, name = "google_cloud")
})
@XmlSeeAlso({FileIO.class, HttpIO.class, AwsS3IO.class, AzureBlobIO.class, GoogleCloudIO.class})
public class IO {

  @XmlTransient  // value defined by the specific objects
  private String type;

  public static int count;

  // A package-private no-arg constructor, for subclasses in this package and for deserialization.
  IO() {}

  public IO(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

}
