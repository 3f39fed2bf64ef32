/*
 * Implemented by each element type the response parser builds, such as GameDescriptor and
 * XmlArray; getChild decides which child elements become nodes.
 */
package com.welrevik.blotslib.net;

import org.xml.sax.Attributes;

/**
 * One element of a parsed response: filled from its attributes, then given its known children.
 */
public interface XmlNode {
    void readAttributes(String localName, Attributes attributes);
    void addChild(XmlNode child);
    /** The node for a child element of that name, or null to skip it. */
    XmlNode getChild(String localName);
}
