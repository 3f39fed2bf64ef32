package com.welrevik.blots.lib;

/**
 * State of the game as a whole
 *
 * @see GameBase
 */
public enum GameStatus
{
    /**
     * Wire codes in GameSerializer: INITIALIZING 0, WAITING 1, INPROGRESS 2, FINISHED 3,
     * WAITING_IN_LOBBY 4, FATAL_ERROR 5.
     */
    INITIALIZING,
    WAITING_IN_LOBBY,
    // waiting for players to join
    WAITING,
    // game is playing
    INPROGRESS,
    // game had completed and no more moves allowed. Game result is available
    FINISHED,
    // fatal error occurred
    FATAL_ERROR
}
