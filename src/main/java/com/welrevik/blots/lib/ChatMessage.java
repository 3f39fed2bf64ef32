/*
 * Plain chat entry; GameSerializer writes playerIndex as one byte and text as UTF.
 */
package com.welrevik.blots.lib;

public final class ChatMessage {
	public int playerIndex;
	public String text;
}
