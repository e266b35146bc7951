// Stand-in for the comparison engine's DCP pipeline configuration (the engine can't be had here).
package com.lorsatia.cores9api;

import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DCPConfiguration extends PipelineConfiguration {
    private final DocumentComparator comparator = new DocumentComparator();

    public DCPConfiguration(InputSource source) {
        super(load(source));
    }

    private static Document load(InputSource source) {
        try {
            return parse(source);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new StaticPDFormatException(e);
        }
    }

    public void generate() {
    }

    public void setParams(Map<String, Boolean> booleanParams, Map<String, String> stringParams) {
    }

    public DocumentComparator getDocumentComparator() {
        return comparator;
    }
}
