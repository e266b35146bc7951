/*
 * Checks JAXB bindings of the model: a Pipeline marshals its full description and file extension
 * as adjacent elements, and the schema generated from the IO context declares googleCloudIO.
 */
package com.lorsatia.xmlcompare.rest.model;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.io.StringWriter;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;

class JaxbBindingTest {

  @Test
  void pipelineMarshalsWithAllItsFields() throws Exception {
    Marshaller marshaller = JAXBContext.newInstance(Pipeline.class).createMarshaller();
    StringWriter xml = new StringWriter();
    marshaller.marshal(new Pipeline(List.of(), "p1", "Pipe", "Full", "xml", null), xml);

    // The exact substring fixes the element order, so reordering Pipeline's fields breaks it; the
    // XML itself is the failure message.
    assertTrue(xml.toString().contains("<fullDescription>Full</fullDescription><fileExtension>xml</fileExtension>"), xml.toString());
  }

  @Test
  void ioContextKnowsEveryOutputKind() throws Exception {
    StringWriter schema = new StringWriter();
    // The resolver is asked for one output per namespace, and each writes into the same
    // StringWriter; JAXB rejects a Result that has no system id.
    JAXBContext.newInstance(IO.class).generateSchema(new SchemaOutputResolver() {
      @Override
      public Result createOutput(String namespaceUri, String suggestedFileName) {
        StreamResult result = new StreamResult(schema);
        result.setSystemId(suggestedFileName);
        return result;
      }
    });

    assertTrue(schema.toString().contains("name=\"googleCloudIO\""), schema.toString());
  }
}
