/*
 * Carries one comparison request: two inputs, an optional output and catalog, async settings and a
 * list of configuration parameters, where each IO can be any of the storage subtypes. JAXB reads
 * the fields directly, naming the async element async and wrapping the parameters in a
 * configurationParameters element. Jackson ignores unknown properties and reads the parameter list
 * under the configurationParameters key.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement(name = "comparison")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({IO.class, InputParameter.class})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comparison {

  private IO inputA;
  private IO inputB;
  private IO output;
  private IO catalog;
  // With Nulls.AS_EMPTY, an explicit JSON null here gives an empty AsyncProcessing instead of
  // null.
  @XmlElement(name = "async")
  @JsonSetter(nulls = Nulls.AS_EMPTY)
  private AsyncProcessing asyncProcessing;
  @XmlElementWrapper(name = "configurationParameters")
  @JsonProperty("configurationParameters")
  private List<InputParameter> configurationParameter;

  // Leaves output, catalog, async settings and parameters null, and inputA and inputB also start
  // null, so callers must treat each one as possibly absent.
  public Comparison() {
    this.output = null;
    this.catalog = null;
    this.asyncProcessing = null;
    this.configurationParameter = null;
  }

  // The argument order differs from the field order: processing comes fourth, before the
  // parameters, and catalog comes last.
  public Comparison(IO inputA, IO inputB, IO output, AsyncProcessing processing,
      List<InputParameter> configurationParameters, IO catalog) {
    this.inputA = inputA;
    this.inputB = inputB;
    this.output = output;
    this.asyncProcessing = processing;
    this.configurationParameter = configurationParameters;
    this.catalog = catalog;
  }

  public IO getInputA() {
    return inputA;
  }

  public void setInputA(IO inputA) {
    this.inputA = inputA;
  }

  public IO getInputB() {
    return inputB;
  }

  public void setInputB(IO inputB) {
    this.inputB = inputB;
  }

  public IO getOutput() {
    return output;
  }

  public void setOutput(IO output) {
    this.output = output;
  }

  // Returns the stored list itself, so changes the caller makes show up in this request.
  public List<InputParameter> getConfigurationParameters() {
    return configurationParameter;
  }

  public void setConfigurationParameters(List<InputParameter> configurationParameters) {
    this.configurationParameter = configurationParameters;
  }

  public AsyncProcessing getProcessing() {
    return asyncProcessing;
  }

  public void setProcessing(AsyncProcessing processing) {
    this.asyncProcessing = processing;
  }

  public IO getCatalog() {
    return catalog;
  }

  public void setCatalog(IO catalog) {
    this.catalog = catalog;
  }
}
