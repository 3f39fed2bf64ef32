/*
 * Packages one notification for a NetworkGame as a Runnable, so it can be handed to another thread
 * and delivered later. Each constructor fixes the notification type and fills only the fields that
 * type uses. run switches on the type and makes the matching single call on the listener. Fields a
 * constructor leaves unset keep their defaults and are not read for that type.
 */
package com.welrevik.blotslib.net;

import com.welrevik.blots.lib.ConnectionStatus;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blots.lib.MoveType;
import com.welrevik.blots.lib.Player;

final class StateNotifier implements Runnable {

    /**
     * Retry notice; the delay is passed unchanged to notifyRetry.
     */
    public StateNotifier(NetworkGame listener, int retryDelay) {
        this.listener = listener;
        this.type = NotifyType.NOTIFY_RETRY;
        this.retryDelay = retryDelay;
    }

    /**
     * Full status snapshot: game status, connection status, current player, move index and moves
     * left.
     */
    public StateNotifier(NetworkGame listener, GameStatus state, ConnectionStatus connectionState, Player currentPlayer, int currentMoveIndex, int movesLeft) {
        this.listener = listener;
        this.type = NotifyType.NOTIFY_STATE;
        this.gameState = state;
        this.connectionStatus = connectionState;
        this.player = currentPlayer;
        this.turn = currentMoveIndex;
        this.moveCount = movesLeft;
    }

    /**
     * Turn notice. The move index is stored in turn and passed first to notifyGameTurn.
     */
    public StateNotifier(NetworkGame listener, int moveIndex, Player player, int moveCount) {
        this.listener = listener;
        this.type = NotifyType.NOTIFY_TURN;
        this.player = player;
        this.turn = moveIndex;
        this.moveCount = moveCount;
    }

    /**
     * Move notice. Its extra cell index and MoveType arguments are what separate this overload
     * from the turn constructor.
     */
    public StateNotifier(NetworkGame listener, int moveIndex, Player player, int cellIndex, MoveType moveType, int moveCount) {
        this.listener = listener;
        this.type = NotifyType.NOTIFY_MOVE;
        this.turn = moveIndex;
        this.player = player;
        this.cellIndex = cellIndex;
        this.move = moveType;
        this.moveCount = moveCount;
    }

    /**
     * Players-changed notice that carries no data.
     */
    public StateNotifier(NetworkGame listener) {
        this.listener = listener;
        this.type = NotifyType.NOTIFY_PLAYERS;
    }

    /**
     * Message notice: a player and the text to deliver.
     */
    public StateNotifier(NetworkGame listener, Player player, String message) {
        this.listener = listener;
        this.type = NotifyType.NOTIFY_MESSAGE;
        this.player = player;
        this.message = message;
    }

    @Override
    public final void run() {
        switch(type) {
            case NOTIFY_STATE:
                listener.notifyStatus(gameState, connectionStatus, player, turn, moveCount);
                break;
            case NOTIFY_TURN:
                listener.notifyGameTurn(turn, player, moveCount);
                break;
            case NOTIFY_MOVE:
                listener.notifyGameMove(turn, player, cellIndex, move, moveCount);
                break;
            case NOTIFY_PLAYERS:
                listener.notifyPlayersUpdated();
                break;
            case NOTIFY_RETRY:
                listener.notifyRetry(retryDelay);
                break;
            case NOTIFY_MESSAGE:
                listener.notifyMessage(player, message);
                break;
        }
    }
    /**
     * Final and set by every constructor, so the switch in run never receives a null type.
     */
    private final NotifyType type;
    private NetworkGame listener;
    private int retryDelay;

    private GameStatus gameState;
    private ConnectionStatus connectionStatus;
    private Player player;
    private int turn;
    private int moveCount;
    private int cellIndex;
    private MoveType move;
    private String message;
}
