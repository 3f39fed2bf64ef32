/*
 * Reads a game's progress from XML attributes: moves left, current player, move index and a
 * GameStatus. It accepts no child elements.
 */
package com.welrevik.blotslib.net;

import org.xml.sax.Attributes;

import com.welrevik.blots.lib.GameStatus;

public final class GameState implements XmlNode {

    public int movesLeft;
    public int currentPlayer;
    public int moveIndex;

    @Override
    public final void readAttributes(String localName, Attributes attributes) {
        movesLeft = Integer.decode(attributes.getValue("", "movesLeft"));
        currentPlayer = Integer.decode(attributes.getValue("", "currentPlayer"));
        // valueOf needs the exact name of an enum constant. Any other text, or a missing
        // attribute, throws and the parse fails.
        state = GameStatus.valueOf(attributes.getValue("", "state"));
        moveIndex = Integer.decode(attributes.getValue("", "moveIndex"));
    }

    @Override
    public final void addChild(XmlNode child) {
        // Nothing
    }

    @Override
    public final XmlNode getChild(String localName) {
        return null;
    }

    GameStatus state;
}
