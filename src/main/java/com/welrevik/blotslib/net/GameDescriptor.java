/*
 * Built by the XML response parser for a "game" element. The parser asks getChild for a node for
 * each child element and fills it. It then hands the node to addChild, which sorts it into the
 * fields.
 */
package com.welrevik.blotslib.net;

import org.xml.sax.Attributes;

import com.welrevik.blots.lib.GameStatus;

/**
 * The "game" element: its code in the suffix attribute, the settings in "params", the turn in
 * "turn" and the addresses in "link" children (rel "players" is the game's URL, rel "events" the
 * event stream).
 */
public final class GameDescriptor implements XmlNode {

    public String suffix;
    public String gameId;
    public String channel;
    public GameStatus status;
    public GameInfo params;
    public GameState turn;

    @Override
    public final void readAttributes(String localName, Attributes attributes) {
        // The suffix attribute is read with no namespace.
        suffix = attributes.getValue("", "suffix");
    }

    @Override
    public final void addChild(XmlNode child) {
        if (child instanceof GameState) {
            turn = (GameState) child;
            // status always follows the last turn child read.
            status = turn.state;
        } else if (child instanceof GameInfo) {
            params = (GameInfo) child;
        } else if (child instanceof Link) {
            Link link = (Link) child;
            if ("players".equals(link.rel)) {
                gameId = link.href;
            } else if ("events".equals(link.rel)) {
                channel = link.href;
            }
        }
    }

    @Override
    public final XmlNode getChild(String localName) {
        if ("params".equals(localName)) return new GameInfo();
        if ("turn".equals(localName)) return new GameState();
        if ("link".equals(localName)) return new Link();
        // Any other child element is skipped.
        return null;
    }
}
