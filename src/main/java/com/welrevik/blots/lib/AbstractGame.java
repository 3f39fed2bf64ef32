/*
 * Holds the state shared by games: a listener fan-out, the game and connection status, the last
 * error and a chat log. Subclasses move the status through the protected setters and supply the
 * players and the current player index, which getCurrentPlayer and isReadyToPlay build on.
 */
package com.welrevik.blots.lib;

import java.util.Vector;

/**
 * Base class for all games. Take care of listeners list, status of the game, error and chat log.
 * 
 */
public abstract class AbstractGame implements GameBase
{
    protected final GameListenerManager listeners = new GameListenerManager();
    
    private GameStatus status = GameStatus.INITIALIZING;
    private ConnectionStatus connectionStatus = ConnectionStatus.SERVER_DISCONNETED;
    protected GameException error = null;

    private Vector chatLog;
    
    protected AbstractGame() {
        this.chatLog = new Vector();
	}

    /**
     * Synchronized on the game object, so no other synchronized method of the same game runs
     * during registration; getInitialState makes the manager push the current status at once.
     */
    public final synchronized void addListener(GameListener listener, boolean getInitialState)
    {
        listeners.addListener(listener, getInitialState, this);
    }
    
    public final synchronized void removeListener(GameListener listener)
    {
        listeners.removeListener(listener);
    }

    protected void setStatus(GameStatus status)
    {
        this.status = status;
    }

    protected void setConnectionStatus(ConnectionStatus connectionStatus)
    {
        this.connectionStatus = connectionStatus;
    }
    
    public final GameStatus getStatus()
    {
        return status;
    }

    public final ConnectionStatus getConnectionStatus()
    {
        return connectionStatus;
    }

    public final GameException getError()
    {
        return error;
    }

    /**
     * Any exception from getPlayer, such as the bad-index error for index 0 before a game starts,
     * is swallowed and gives null.
     */
    public final Player getCurrentPlayer()
    {
        Player result = null;
        try
        {
            result = getPlayer(getCurrentPlayerIndex());
        }
        catch(Exception e){}
        return result;
    }
    
    public final boolean isStarted()
    {
        return status == GameStatus.INPROGRESS || status == GameStatus.FINISHED;
    }

    /**
     * All three must hold: the game is in progress, the server is connected and the current player
     * index resolves to a player.
     */
    public boolean isReadyToPlay()
    {
        return status == GameStatus.INPROGRESS &&
               connectionStatus == ConnectionStatus.SERVER_CONNECTED &&
               getCurrentPlayer() != null;
    }


	/**
	 * Returns the live Vector, which GameSerializer.read clears and refills in place.
	 */
	public final Vector getChatLog() {
		return chatLog;
	}
}
