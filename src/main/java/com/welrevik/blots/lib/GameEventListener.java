package com.welrevik.blots.lib;

/**
 * Callbacks of GameSerializer.readEvents: command 2 onStatusChanged, 3 onSync, 4 onTurnStarted, 5
 * onMove, 6 onGameFinished, 7 onChat. Returning false ends the read loop.
 */
public interface GameEventListener
{
    // local client events
    // all events return whether reading of events should continue
	public boolean onGameFinished(byte winnerIndex);

	// client has given turn but it still hasn't made actual move
    public boolean onTurnStarted(byte playerIndex, int moveIndex, byte movesLeft);

    // client has made move.
    public boolean onMove(byte playerIndex, int moveIndex, short data, MoveType move, byte movesLeft);

	// client has chat. 
    public boolean onChat(byte playerIndex, String message);
    
    // events from remote side
    // update to new status
    public boolean onStatusChanged(GameStatus status);
    
    // full sync to server side
    public boolean onSync();
}
