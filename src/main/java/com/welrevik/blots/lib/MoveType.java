/*
 * Kinds of move; GameSerializer encodes them as CAPTURE 0, CLAIM 1 and UNDO 2.
 */
package com.welrevik.blots.lib;

public enum MoveType
{
	CLAIM,
	CAPTURE,
	UNDO,
	WRONG
}
