package com.welrevik.blots.lib;

/**
 * Information about move without links to actual board. 
 */
public final class Move
{
    /**
     * previousOwner and previousType are the cell state before this move; an undo copies them
     * back.
     */
    public short cell;
	public MoveType type;
	public int turnIndex;
	public byte previousOwner;
	public byte previousType;
}
