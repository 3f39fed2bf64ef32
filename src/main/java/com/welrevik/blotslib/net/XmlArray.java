/*
 * Used as the root node when a response holds a list. The parser gets a node for each matching
 * child from getChild and gives it back to addChild. toArray returns the nodes as a typed array.
 */
package com.welrevik.blotslib.net;

import java.lang.reflect.Array;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Root of an array response: each child element named after the component type (Player[] takes
 * "player") becomes one node of that type, other children are skipped, and toArray gives them
 * back in document order.
 */
final class XmlArray implements XmlNode {
    XmlArray(Class componentType) {
        this.componentType = componentType;
    }

    @Override
    public final void readAttributes(String localName, Attributes attributes) {
        // The array element carries no data
    }

    @Override
    public final void addChild(XmlNode child) {
        items.add(child);
    }

    @Override
    public final XmlNode getChild(String localName) {
        // The name match ignores case, so "Player" and "player" both count.
        if (!localName.equalsIgnoreCase(componentType.getSimpleName())) {
            return null;
        }
        try {
            // The component type needs a public no-argument constructor and must implement
            // XmlNode; any failure here comes out as IllegalStateException.
            return (XmlNode) componentType.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final Object toArray() {
        // The array has the component type, for example Player[], so callers can cast it; it is
        // empty when no child matched.
        return items.toArray((Object[]) Array.newInstance(componentType, items.size()));
    }

    private final Class componentType;
    private final ArrayList items = new ArrayList();
}
