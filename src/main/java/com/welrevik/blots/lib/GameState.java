package com.welrevik.blots.lib;

/**
 * Returns information about state of the game.
 * 
 */
public final class GameState
{
    /**
     * Filled by GameSerializer.read; these values are returned, not written back into the game.
     */
    public GameStatus status;
    public int currentPlayer;
    public int moveIndex;
    public int movesLeft;
}
