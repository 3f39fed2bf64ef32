/*
 * Holds four integer attributes of an XML element, filled in by the XML handler through
 * readAttributes. It offers no children, so any nested element is skipped.
 */
package com.welrevik.blotslib.net;

import org.xml.sax.Attributes;

public final class GameInfo implements XmlNode {

    @Override
    public final void readAttributes(String localName, Attributes attributes) {
        // Integer.decode accepts decimal, 0x or # hex and leading-zero octal. A missing attribute
        // or a bad number throws, and the handler wraps that in a SAXException.
        this.turnCount = Integer.decode(attributes.getValue("", "turnCount"));
        this.playerCount = Integer.decode(attributes.getValue("", "playerCount"));
        this.cellCountX = Integer.decode(attributes.getValue("", "cellCountX"));
        this.cellCountY = Integer.decode(attributes.getValue("", "cellCountY"));
    }


    @Override
    public final void addChild(XmlNode elem) {
        // Nothing to do
    }

    @Override
    public final XmlNode getChild(String localName) {
        return null;
    }

    int turnCount;
    int playerCount;
    int cellCountX;
    int cellCountY;
}
