package com.welrevik.blots.lib;

import java.util.Vector;

/**
 * Common interface of a Blots game. It has information about state of the game, state of cells,
 * play history and so on.
 * 
 */
public interface GameBase{
    /**
     * Cell type codes held in getCellTypes(); GameSerializer writes an owner byte only for cells
     * whose type is not CELL_EMPTY.
     */
    public static final byte CELL_EMPTY = 0;
    public static final byte CELL_CLOP = 1;
    public static final byte CELL_DEAD = 2;
    public static final byte CELL_BASE = 3;

    // information about the game itself
    String getId();
    int getCountX();
    int getCountY();
    /**
     * The cell arrays are sized to this value; in BlotsGame it is getCountX() * getCountY().
     */
    int getCountTotal();
    int getPlayerCount();
    int getTurnsPerPlayer();
    int getStartPlayer();

    // information about players
    Player getPlayer(int index);

    // state of cells
    byte[] getCellTypes();
    /**
     * Indexed in parallel with getCellTypes(), both up to getCountTotal().
     */
    byte[] getCellOwners();
    boolean[] getCellAvaliable();

    // state of game
    Player getCurrentPlayer();

    // index of current player
    int getCurrentPlayerIndex();

    // index of current move.
    int getMoveIndex();
    
    int getMovesLeft();
    GameException getError();
    boolean isStarted();
    boolean isReadyToPlay();
    GameStatus getStatus();

    ConnectionStatus getConnectionStatus();   
    
    void addListener(GameListener listener, boolean sendState);
    void removeListener(GameListener listener);
   
    byte[] getSnapshot();
    void connect();
    void disconnect();
   
    // moves
    void makeMove(int moveIndex, short cellIndex, int playerIndex);
    void passTurn(int playerIndex);
	Move[] getMoveHistory();

	Vector getChatLog();

	short getLastCell();
}
