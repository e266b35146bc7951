/*
 * Reads the same comparison as JSON and as XML through the Jackson JAX-RS providers, and checks
 * that both give the same Comparison field by field. The type property selects the IO and
 * parameter subclasses, so FileIO, HttpIO, BooleanInputParameter and StringInputParameter must
 * resolve under those names.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.fasterxml.jackson.jaxrs.xml.JacksonJaxbXMLProvider;

import java.net.URI;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.junit.jupiter.api.Test;

class ComparisonBodyTest {

  /**
   * Shared checks: configurationParameters keeps its input order, and the async element arrives as
   * the callback of getProcessing.
   */
  private static void assertComparison(Comparison comparison) {
    assertEquals("/data/a.xml", ((FileIO) comparison.getInputA()).getPath());
    HttpIO inputB = (HttpIO) comparison.getInputB();
    assertEquals(URI.create("http://example.test/b.xml"), inputB.getInputUri());
    assertEquals("Basic dTpw", inputB.getAuthorizationHeader());
    assertEquals("http://example.test/done", comparison.getProcessing().getCallback());
    List<InputParameter> parameters = comparison.getConfigurationParameters();
    assertFalse(((BooleanInputParameter) parameters.get(0)).getValue());
    assertEquals("ignore", parameters.get(0).getName());
    assertEquals("strict", ((StringInputParameter) parameters.get(1)).getValue());
  }

  @Test
  void jsonBodyBecomesTheComparison() throws Exception {
    // locateMapper returns the mapper the provider would use, with JAXB annotation support, rather
    // than a plain ObjectMapper.
    ObjectMapper mapper = new JacksonJaxbJsonProvider().locateMapper(Comparison.class, MediaType.APPLICATION_JSON_TYPE);
    String json = "{\"inputA\": {\"type\": \"file\", \"path\": \"/data/a.xml\"},"
        + " \"inputB\": {\"type\": \"http\", \"uri\": \"http://example.test/b.xml\", \"authorizationHeader\": \"Basic dTpw\"},"
        + " \"async\": {\"callback\": \"http://example.test/done\"},"
        + " \"configurationParameters\": [{\"type\": \"boolean\", \"name\": \"ignore\", \"value\": false},"
        + " {\"type\": \"string\", \"name\": \"mode\", \"value\": \"strict\"}]}";

    assertComparison(mapper.readValue(json, Comparison.class));
  }

  @Test
  void xmlBodyBecomesTheComparison() throws Exception {
    // In XML the type is an attribute on each element and list items are wrapped in
    // configurationParameters, yet both forms map onto the same model.
    ObjectMapper mapper = new JacksonJaxbXMLProvider().locateMapper(Comparison.class, MediaType.APPLICATION_XML_TYPE);
    String xml = "<comparison><inputA type=\"file\"><path>/data/a.xml</path></inputA>"
        + "<inputB type=\"http\"><uri>http://example.test/b.xml</uri><authorizationHeader>Basic dTpw</authorizationHeader></inputB>"
        + "<async><callback>http://example.test/done</callback></async>"
        + "<configurationParameters>"
        + "<configurationParameter type=\"boolean\"><name>ignore</name><value>false</value></configurationParameter>"
        + "<configurationParameter type=\"string\"><name>mode</name><value>strict</value></configurationParameter>"
        + "</configurationParameters></comparison>";

    assertComparison(mapper.readValue(xml, Comparison.class));
  }
}
