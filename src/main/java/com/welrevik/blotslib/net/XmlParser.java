package com.welrevik.blotslib.net;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Parses one XML response into the node type, or node array, registered for its root element.
 */
public final class XmlParser {
    public static Object parse(InputStream input, String elementName, Class type) throws IOException, ParserConfigurationException, SAXException {
        // A new factory and parser are made on every call, so pool threads share no parser state.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handler and the nodes read local names and attributes with no namespace
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        try {
            // Do not resolve external entities from a response
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // Parser does not support these features
        }
        // The handler throws SAXException when the root element's name differs from elementName.
        XmlHandler handler = new XmlHandler(elementName, type);
        parser.parse(input, handler);
        return handler.result();
    }
}
