/*
 * Describes one pipeline for the REST API: its id, name, description, configuration parameters,
 * file extension, output type and HATEOAS links. Jackson views split the fields. Most carry the
 * LoadSettings view, while configurationParameters carries ExtendedLoadSettings instead, so which
 * of them are written depends on the active view. The constructor never sets links; Jersey's link
 * injection fills them when the response is built.
 */
package com.lorsatia.xmlcompare.rest.model;

import com.lorsatia.xmlcompare.rest.LinkAdapter;
import com.lorsatia.xmlcompare.rest.LinkSerializer;
import com.lorsatia.xmlcompare.rest.c_b.ConfigurationParameter;
import com.lorsatia.xmlcompare.rest.LoadSettings;
import com.lorsatia.xmlcompare.rest.ExtendedLoadSettings;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.ws.rs.core.Link;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.glassfish.jersey.linking.InjectLink;
import org.glassfish.jersey.linking.InjectLinks;

/**
 * XmlSeeAlso registers Parameter with the JAXB context so the parameter list can be bound.
 */
@XmlRootElement(name = "pipeline")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({Parameter.class})
@XmlType(propOrder = { "id", "name", "configurationParameter",
    "fullDescription", "links", "fileExtension", "outputType" })
@ApiModel(value = "Pipeline", description = "Holds information about a specific Pipeline")
public class Pipeline {


  @XmlElement(name = "name")
  @JsonView( LoadSettings.class )
  @ApiModelProperty(name = "name", value = "Name of the pipeline", required = true)
  private String name;

  @XmlElement(name = "id")
  @JsonView( LoadSettings.class )
  @ApiModelProperty(name = "id", value = "ID of the pipeline", required = true)
  private String id;
  
  @XmlElement(name = "fullDescription")
  @JsonView( LoadSettings.class )
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @ApiModelProperty(name = "fullDescription", value = "Description of the pipeline")
  private String fullDescription;

  // Jackson XML writes the list as configurationParameter elements inside a
  // configurationParameters wrapper, and JSON writes it under configurationParameters.
  @JacksonXmlElementWrapper(localName = "configurationParameters")
  @JacksonXmlProperty(localName = "configurationParameter")
  @ApiModelProperty(name = "configurationParameters", value = "Set of parameters available on this pipeline")
  @JsonProperty("configurationParameters")
  @ConfigurationParameter
  @JsonView( ExtendedLoadSettings.class )
  private List<Parameter> configurationParameter;
  
  // Jersey fills this with a self link built from the instance's id; for example, an id of abc
  // gives pipelines/abc. LinkAdapter and LinkSerializer shape the Link objects for XML and JSON,
  // and NON_NULL drops the field while it is still null.
  @JsonView( LoadSettings.class )
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JacksonXmlElementWrapper(localName = "links")
  @JacksonXmlProperty(localName = "link")
  @ApiModelProperty(name="links", value = "HATEOAS links for this pipeline")
  @InjectLinks({ @InjectLink(value = "pipelines/${instance.id}", rel = "self") })
  @XmlJavaTypeAdapter(LinkAdapter.class)
  @JsonSerialize(using = LinkSerializer.class)
  private List<Link> links;

  @JsonView( LoadSettings.class )
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @XmlElement(name = "fileExtension")
  @ApiModelProperty(name = "fileExtension", value = "File extension of the DXP pipeline")
  private String fileExtension;

  // It has no XmlElement, so JAXB field access names the element after the field, outputType.
  @JsonView( LoadSettings.class )
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @ApiModelProperty(name = "outputType", value = "Output type of the DCP pipeline")
  private String outputType;

  public Pipeline() {
  }

  // The argument order (parameters, id, name, ...) differs from the field order, so callers must
  // pass id before name.
  public Pipeline(List<Parameter> configurationParameters, String id, 
      String name, String fullDescription, String fileExtension, String outputType) {
    this.configurationParameter = configurationParameters;
    this.name = name;
    this.id = id;
    this.fullDescription = fullDescription;
    this.fileExtension = fileExtension;
    this.outputType = outputType;
  }

  public List<Parameter> getConfigurationParameter() {
    return configurationParameter;
  }

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  public List<Link> getLinks() {
    return links;
  }

  public String getFullDescription() {
    return fullDescription;
  }

  public String getFileExtension() {
    return fileExtension;
  }

  public String getOutputType() {
    return outputType;
  }

}
