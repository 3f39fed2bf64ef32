/*
 * Forwards each GameListener callback to every registered listener in queue order. On registration
 * it can replay the game's status and, for a game in progress, the current turn to the new
 * listener. A concurrent queue holds the listeners, so adding or removing one during a broadcast
 * does not break iteration. Each broadcast first checks the calling thread.
 */
package com.welrevik.blots.lib;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps the list of game listeners and forwards events to all of them.
 * 
 */
public final class GameListenerManager implements GameListener
{
    private final ConcurrentLinkedQueue listeners = new ConcurrentLinkedQueue();
    private Thread owningThread = null; 
    
    /**
     * Throws only when owningThread is set and the caller is a different thread; while it is null,
     * any thread passes.
     */
    private void checkThread()
    {
        if(owningThread != null && Thread.currentThread() != owningThread)
        {
            throw new RuntimeException("GameListenerManager: Invalid thread access");
        }
    }

    /**
     * contains is checked before add, so a listener registered twice is held once, yet the initial
     * state is still sent on the second call.
     */
    public final void addListener(GameListener listener, boolean getInitialState, GameBase game)
    {
        if(!listeners.contains(listener))
        {
            listeners.add(listener);
        }
        if(getInitialState)
        {
            // send out state to listener (if any)
            listener.onStatusChanged(game.getStatus(), game.getConnectionStatus());
            // Turn details are replayed only while the game is in progress; a waiting or finished
            // game sends the status alone.
            if(game.getStatus() == GameStatus.INPROGRESS)
            {
                listener.onTurnStarted(game.getMoveIndex(), game.getCurrentPlayer(), game.getMovesLeft());
            }
        }            
    }
    
    public final void removeListener(GameListener listener)
    {
        listeners.remove(listener);
    }
    
    /**
     * An exception thrown by one listener ends the loop, so the listeners after it miss the event.
     */
    public final void onStateChanged()
    {
        checkThread();
        GameListener cl;
        for(Iterator it = listeners.iterator(); it.hasNext(); )
        {
            cl = (GameListener) it.next();
            cl.onStateChanged();
        }
    }

    public final void onMove(int index, Player player, int cellIndex, MoveType type, int movesLeft)
    {
        checkThread();
        GameListener cl;
        for(Iterator it = listeners.iterator(); it.hasNext(); )
        {
            cl = (GameListener) it.next();
            cl.onMove(index, player, cellIndex, type, movesLeft);
        }
    }

    public final void onStatusChanged(GameStatus status, ConnectionStatus connectionStatus)
    {
        checkThread();
        GameListener cl;
        for(Iterator it = listeners.iterator(); it.hasNext(); )
        {
            cl = (GameListener) it.next();
            cl.onStatusChanged(status, connectionStatus);
        }
    }

    public final void onTurnStarted(int index, Player player, int movesLeft)
    {
        checkThread();
        GameListener cl;
        for(Iterator it = listeners.iterator(); it.hasNext(); )
        {
            cl = (GameListener) it.next();
            cl.onTurnStarted(index, player, movesLeft);
        }
    }
    
    /**
     * Forwarded unchanged: the time in ms until the next connection retry.
     */
    public final void onRetry(int timeMs)
    {
        checkThread();
        GameListener cl;
        for(Iterator it = listeners.iterator(); it.hasNext(); )
        {
            cl = (GameListener) it.next();
            cl.onRetry(timeMs);
        }
    }
    
    public final void onChat(Player player, String text)
    {
        checkThread();
        GameListener cl;
        for(Iterator it = listeners.iterator(); it.hasNext(); )
        {
            cl = (GameListener) it.next();
            cl.onChat(player, text);
        }
    }
}
