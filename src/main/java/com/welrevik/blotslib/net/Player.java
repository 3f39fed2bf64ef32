/*
 * A player read from XML: a name and an index parsed with Integer.decode. A missing index
 * attribute throws, which fails the parse.
 */
package com.welrevik.blotslib.net;

import org.xml.sax.Attributes;

public class Player implements XmlNode {

    public String name;
    public int index;

    @Override
    public final void readAttributes(String localName, Attributes attributes) {
        name = attributes.getValue("", "name");
        index = Integer.decode(attributes.getValue("", "index"));
    }

    @Override
    public final void addChild(XmlNode child) {
        // Nothing to do
    }

    @Override
    public final XmlNode getChild(String localName) {
        return null;
    }
}
