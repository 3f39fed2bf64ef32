/*
 * Callbacks for game changes; GameListenerManager implements this interface to forward each call
 * to every registered listener.
 */
package com.welrevik.blots.lib;

public interface GameListener
{
    public void onStateChanged();

    public void onMove(int moveIndex, Player player, int cellIndex, MoveType type, int movesLeft);

    public void onStatusChanged(GameStatus status, ConnectionStatus connectionStatus);

    public void onTurnStarted(int index, Player player, int movesLeft);

	public void onRetry(int timeMs);

	public void onChat(Player sender, String text);
}
