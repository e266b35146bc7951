/*
 * Describes an HTTP location for input or output: a URI with an optional size and authorization
 * header. Fields map straight to XML elements, and in JSON the object carries the "http" type
 * name. Size and header are left out of JSON whenever they are null.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.net.URI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * HTTP input/output
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@JsonTypeName("http")
@JsonDeserialize(as = HttpIO.class)
@JsonSerialize(as = HttpIO.class)
public class HttpIO extends IO{

  @XmlElement(name = "uri")
  private URI inputUri ;

  /**
   * Left out of JSON when null, so an unauthenticated URI gives no header entry.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @XmlElement(name = "authorizationHeader")
  private String authorizationHeader;

  /**
   * Starts as null, so a default-built object emits no size until one is set.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @XmlElement(name = "size")
  private Long size = null;

  public HttpIO() {}
  
  /**
   * Boxed size may be null here, which leaves it out of JSON.
   */
  public HttpIO(URI inputUri, Long size, String authorizationHeader) {
    this.inputUri = inputUri;
    this.size = size;
    this.authorizationHeader = authorizationHeader;
  }

  /**
   * The primitive long is boxed, so size is never null on this path, while the header is always
   * null and so is omitted.
   */
  public HttpIO(URI inputUri, long size) {
    this.inputUri = inputUri;
    this.size = size;
    authorizationHeader = null;
  }

  public URI getInputUri() {
    return inputUri;
  }

  public void setInputUri(URI inputUri) {
    this.inputUri = inputUri;
  }

  public Long getSize() {
    return size;
  }

  public void setSize(Long size) {
    this.size = size;
  }

  public String getAuthorizationHeader() {
    return authorizationHeader;
  }

  public void setAuthorizationHeader(String authorizationHeader) {
    this.authorizationHeader = authorizationHeader;
  }

}
