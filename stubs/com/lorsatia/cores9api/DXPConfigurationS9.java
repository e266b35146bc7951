// Stand-in for the comparison engine's DXP pipeline configuration (the engine can't be had here).
package com.lorsatia.cores9api;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import net.sf.saxon.s9api.SaxonApiException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DXPConfigurationS9 extends PipelineConfiguration {

    public DXPConfigurationS9(InputSource source)
            throws MalformedURLException, SaxonApiException, ClassNotFoundException {
        super(load(source));
    }

    private static Document load(InputSource source) throws SaxonApiException {
        try {
            return parse(source);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new SaxonApiException(e);
        }
    }

    public String getFileExtension() {
        return attribute("fileExtension");
    }

    public void generate() {
    }

    public PipelinedComparatorS9 generate(Map<String, Boolean> booleanParams, Map<String, String> stringParams)
            throws ClassNotFoundException {
        return new PipelinedComparatorS9();
    }
}
