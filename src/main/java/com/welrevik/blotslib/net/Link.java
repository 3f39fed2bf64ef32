/*
 * Holds the four attributes of a link element as read from XML. Only rel and href are public, and
 * child elements are ignored.
 */
package com.welrevik.blotslib.net;

import org.xml.sax.Attributes;

public final class Link implements XmlNode {

    public String rel;
    public String href;

    private String type;
    private String title;


    @Override
    public void readAttributes(String localName, Attributes attributes) {
        // getValue returns null for any absent attribute, so each of these fields can be null.
        rel = attributes.getValue("", "rel");
        href = attributes.getValue("", "href");
        type = attributes.getValue("", "type");
        title = attributes.getValue("", "title");
    }

    @Override
    public void addChild(XmlNode child) {
        // Nothing to do
    }

    @Override
    public XmlNode getChild(String localName) {
        return null;
    }

}
