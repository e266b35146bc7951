// Part of the comparison engine stand-in (the engine can't be had here): reads a pipeline file's
// id, descriptions and parameters from the attributes of its root element and of its
// booleanParameter and stringParameter children.
package com.lorsatia.cores9api;

import com.lorsatia.core.DXPParameterDefinition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

abstract class PipelineConfiguration {
    final Document document;
    final Element root;
    private final List<DXPParameterDefinition> booleanParameters = new ArrayList<>();
    private final List<DXPParameterDefinition> stringParameters = new ArrayList<>();

    static Document parse(InputSource source) throws ParserConfigurationException, SAXException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
    }

    PipelineConfiguration(Document document) {
        this.document = document;
        root = document.getDocumentElement();
        for (Element e : children("booleanParameter")) {
            booleanParameters.add(new DXPParameterDefinition(e.getAttribute("name"), e.getAttribute("description"),
                    Boolean.valueOf(e.getAttribute("defaultValue"))));
        }
        for (Element e : children("stringParameter")) {
            stringParameters.add(new DXPParameterDefinition(e.getAttribute("name"), e.getAttribute("description"),
                    e.getAttribute("defaultValue")));
        }
    }

    private List<Element> children(String name) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    String attribute(String name) {
        return root.hasAttribute(name) ? root.getAttribute(name) : null;
    }

    public String getId() {
        return attribute("id");
    }

    public String getDescription() {
        return attribute("description");
    }

    public String getFullDescription() {
        return attribute("fullDescription");
    }

    public List<DXPParameterDefinition> getBooleanParameterList() {
        return booleanParameters;
    }

    public List<DXPParameterDefinition> getStringParameterList() {
        return stringParameters;
    }

    /** The processing instruction with the given target before the root element, or null. */
    public String getProcessingInstruction(String target) {
        for (Node n = document.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE && n.getNodeName().equals(target)) {
                return n.getNodeValue();
            }
        }
        return null;
    }
}
