/*
 * SAX handler that builds a tree of XmlNode objects. The root element must match the expected name
 * and becomes an instance of the given type, or an XmlArray when that type is an array. Each start
 * tag asks the current node for a child by name, pushes the current node and descends into the
 * child. Each end tag pops back and attaches the finished child. Unknown elements are skipped
 * along with their whole subtree by counting depth, and result returns the root or the array's
 * contents.
 */
package com.welrevik.blotslib.net;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class XmlHandler extends DefaultHandler {
    XmlHandler(String elementName, Class type) {
        this.rootName = elementName;
        this.rootType = type;
    }

    public final Object result() {
        return (root instanceof XmlArray)? ((XmlArray)root).toArray() : root;
    }
    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            // Inside a skipped subtree only depth is tracked. For example, an unknown a containing
            // b takes the depth to 1, then 2, and their two end tags bring it back to 0.
            if(skipDepth > 0) {
                skipDepth ++;
            } else {
                if(root == null) {
                    if(!localName.equals(rootName)) {
                        throw new SAXException("Unexpected root element: " + localName);
                    }
                    if(rootType.isArray()) {
                        root = new XmlArray(rootType.getComponentType());
                    } else {
                        // newInstance needs an accessible no-argument constructor. Any failure
                        // here is wrapped in a SAXException by the catch below.
                        root = (XmlNode) rootType.newInstance();
                    }
                    current = root;
                    current.readAttributes(localName, attributes);
                } else {
                    XmlNode child = current.getChild(localName);
                    if (child != null) {
                        stack.push(current);
                        current = child;
                        current.readAttributes(localName, attributes);
                    } else {
                        // Skip unknown element
                        skipDepth ++;
                    }
                }
                // Text gathered for an earlier element is cleared at each accepted start tag.
                text.setLength(0);
            }
        } catch (SAXException e) {
            // SAXExceptions pass through as they are, so messages such as the root-name error are
            // not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            if(skipDepth > 0) {
                skipDepth --;
            } else {
                // The root's own end tag finds the stack empty and leaves current at the root.
                if(!stack.empty()) {
                    XmlNode parent = (XmlNode) stack.pop();
                    if(current != parent) {
                        parent.addChild(current);
                        current = parent;
                    }
                }
            }
        } catch(Exception err) {
            throw new SAXException(err);
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        // Text that appears before the root element is ignored.
        if(current != null) {
            text.append(ch, start, length);
        }
    }

    private StringBuilder text = new StringBuilder();
    private Stack stack = new Stack();
    private XmlNode root;
    private String rootName;
    private Class rootType;
    private int skipDepth;
    private XmlNode current;
}
