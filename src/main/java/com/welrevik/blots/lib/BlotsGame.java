package com.welrevik.blots.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Information about single game.
 * <p>
 * Layout of cells
 * <pre>
 *                 0 1 2 ... X
 *               0
 *               1
 *      
 * </pre>
 */
public class BlotsGame extends AbstractGame {
	/**
	 * Values outside 1..playerCount become 1 when the game starts.
	 */
	private int startPlayer;
	/**
	 * 1-based player number; after finishGame it holds the winner.
	 */
	protected int currentPlayer = 0;
	/**
	 * Expected index for the next makeMove call; both moves and undos advance it.
	 */
	private int moveIndex = 0;
	protected int movesLeft = 0;

	// hints on topology of the board, number of cells return direct width and height
	private final String id;
	private final int countX;
	private final int countY;
	private final int countTotal;

	private final int playerCount;
	private final int turnsPerPlayer;
	private final String[] playerNames;
	private final Player[] players;
	private final Map playerMap;

	// dynamic information about field
	private final boolean[] cellAvailable;
	private final byte[] cellTypes;
	private final byte[] cellOwners;

	// history of moves to undo
	private final Move[] moveHistory;

	/**
	 * Creates new instance of the game with given value.
	 * If values do not meet spec then {@link GameException} is thrown.
	 *
	 * @param id Game id.
	 * @param cellCount Number of cells on the board. Limits are 48 - 2000.
	 * @param turnCount number of cops for each player in single turn.
	 *          Limits are 5 - 20.
	 */
	public BlotsGame(String id, int cellCount, int turnCount) {
        if(cellCount < 48 || cellCount > 2000) 
        {
            throw new GameException(GameException.ERROR_ILLEGAL_PARAMETER, "CellCount value is invalid " + cellCount);
        }
        if(turnCount < 5 || turnCount > 20) 
        {
            throw new GameException(GameException.ERROR_ILLEGAL_PARAMETER, "TurnCount value is invalid " + turnCount);
        }

		this.id = id;
		setStatus(GameStatus.WAITING);
		setConnectionStatus(ConnectionStatus.SERVER_CONNECTED);

		// logic of computing board size
		int a = (int) Math.sqrt(cellCount / 12);
		// Integer division, then floor of the root, gives a 3:4 board of 12*a*a cells, never more
		// than cellCount. Example: 48 gives a = 2, 6 x 8; 2000 gives a = 12, 36 x 48 = 1728.
		countX = a * 3;
		countY = a * 4;
		countTotal = countX * countY;

		// players
		playerCount = 2;
		turnsPerPlayer = turnCount;
		playerNames = new String[playerCount];
		players = new Player[playerCount];
		playerMap = new HashMap();
		// board dynamic
		cellTypes = new byte[countTotal];
		cellOwners = new byte[countTotal];
		// game move state
		currentPlayer = 0;
		movesLeft = turnCount;
		moveIndex = 1;
		moveHistory = new Move[turnCount];
		cellAvailable = new boolean[countTotal];

		// Owner codes 1 and 2 match the 1-based player numbers. With a >= 2 both bases lie inside
		// the board.
		placeBase(3, countY - 4, 1);
		placeBase(countX - 4, 3, 2);
		if (playerCount >= 3) {
			placeBase(3, 3, 3);
		}
		if (playerCount >= 4) {
			placeBase(countX - 4, countY - 4, 4);
		}
	}

	public final String getId() {
		return id;
	}

	public int getCountX() {
		return countX;
	}

	public int getCountY() {
		return countY;
	}

	public int getCountTotal() {
		return countTotal;
	}

	public int getPlayerCount() {
		return playerCount;
	}

	public int getTurnsPerPlayer() {
		return turnsPerPlayer;
	}

    public final void setStartPlayer(int startPlayer)
    {
        this.startPlayer = startPlayer;
    }

    public final int getStartPlayer()
    {
        return startPlayer;
    }
	
	public byte[] getCellTypes() {
		return cellTypes;
	}
	public byte[] getCellOwners() {
		return cellOwners;
	}

	public final int getCurrentPlayerIndex()
	{
		return currentPlayer;
	}

	public final int getMoveIndex()
	{
		return moveIndex;
	}

	public int getMovesLeft() {
		return movesLeft;
	}

	public boolean[] getCellAvaliable() {
		return cellAvailable;
	}

	public Move[] getMoveHistory() {
		return moveHistory;
	}

	public final void connect() {
	}
	
	public final void disconnect() {
	}

	public byte[] getSnapshot() {
		return null;
	}
	
	/**
	 * Find any available slot and join to game if found. If game is not waiting for players
	 * or no slot is free then action fails.
	 */
	public final synchronized Player join(String name) {
		if(getStatus() != GameStatus.WAITING) {throw new GameException(GameException.ERROR_JOIN_NO_SLOTS, "Cannot join game in progress");}
		if(playerMap.containsKey(name)) {throw new GameException(GameException.ERROR_ILLEGAL_STATE, "Player already exists");}
		// find "free" slot, means allocated for this player or untouched.
        int i = 0;
        // A slot is free when it has no player and either no reserved name or a reserved name
        // equal to this one.
        while (i < this.playerCount && (this.players[i] != null || this.playerNames[i] != null && this.playerNames[i].compareTo(name) != 0)) {
            i++;
        }
        if(i >= playerCount) { throw new GameException(GameException.ERROR_JOIN_NO_SLOTS, "All players slot been used"); }
		
		// create new in slot
		Player player = new Player(name, i + 1);
		players[i] = player;
		playerMap.put(name, player);
		listeners.onStateChanged();
		
		// start game when last slot is used
        if (playerMap.size() == playerCount) {
            startGame();
        }
        return player;
	}

	public final Player getPlayer(int index) {
		// 1-based, so slot 0 is player 1; returns null for a slot nobody has joined yet.
		if(index <= 0 || index > players.length) {throw new GameException(GameException.ERROR_ILLEGAL_PLAYER_INDEX);}
		return players[index - 1];
	}

	private synchronized void startGame() {
		if(getStatus() != GameStatus.WAITING) {throw new GameException(GameException.ERROR_ILLEGAL_STATE, "Cannot start game in wrong state " + getStatus());}
		if(playerMap.size() < playerCount) {throw new GameException(GameException.ERROR_ILLEGAL_STATE, "Not all players joined yet");}
		// choice out starting player
		if(startPlayer <= 0 || startPlayer > playerCount) {startPlayer = 1;}
		currentPlayer = startPlayer;
		movesLeft = turnsPerPlayer;
		moveIndex = 1;
		setStatus(GameStatus.INPROGRESS);
		listeners.onStatusChanged(getStatus(), getConnectionStatus());
		listeners.onTurnStarted(moveIndex, getCurrentPlayer(), getMovesLeft());
		checkWin();
	}

	public synchronized void passTurn(int playerIndex) {
		if(getStatus() != GameStatus.INPROGRESS) {throw new GameException(GameException.ERROR_ILLEGAL_STATE, "Game is not active " + getStatus());}
		if(playerIndex != currentPlayer) {throw new GameException(GameException.ERROR_ILLEGAL_PARAMETER, "Wrong player " + currentPlayer);}
		// Passing ends the game and the other player wins: player 1 passing makes 2 the winner,
		// anything else makes 1.
		finishGame(1 == currentPlayer ? 2 : 1);
	}

	public synchronized void makeMove(int index, short cell, int player) 
	{
		// treat zero index as default
        if(index == 0) {index = this.moveIndex;}
		
		// validate state
		if (getStatus() != GameStatus.INPROGRESS) {throw new GameException(GameException.ERROR_ILLEGAL_STATE, "Game is not active " + getStatus());}
		if (player != currentPlayer) {throw new GameException(GameException.ERROR_ILLEGAL_PARAMETER, "Wrong player " + currentPlayer);}
		// check cell, must be valid
		if (cell < 0 || cell >= countTotal) {throw new GameException(GameException.ERROR_ILLEGAL_PARAMETER, "Wrong cell index " + cell);}
		// Each index is accepted once, so a repeated or out-of-date request is refused.
		if (index != this.moveIndex) {throw new GameException(GameException.ERROR_ILLEGAL_PARAMETER, "Non expected move index " + this.moveIndex);}
        // A cell that is not available can only be an undo of this turn's last move.
        if(!cellAvailable[cell]) {
        	// taking cop back only is it is last turn on same cell and same player
        	if (movesLeft >= turnsPerPlayer) {throw new GameException(GameException.ERROR_ILLEGAL_PARAMETER, "Move not allowed");}
        	// Slot of the turn's last move. Example: 5 per turn with 3 left means moves in slots 0
        	// and 1, so slot 1.
        	int moveIndex = turnsPerPlayer - movesLeft - 1;
        	if (moveHistory[moveIndex] == null || moveHistory[moveIndex].cell != cell) {throw new GameException(GameException.ERROR_ILLEGAL_PARAMETER, "Move not allowed");}
        	if (cellOwners[cell] != player) {throw new GameException(GameException.ERROR_ILLEGAL_PARAMETER, "Move not allowed");}
			// revert cell to its previous state
        	cellTypes[cell] = moveHistory[moveIndex].previousType;
        	cellOwners[cell] = moveHistory[moveIndex].previousOwner;
        	// Clearing the slot lets a further undo reach the move before it.
        	moveHistory[moveIndex] = null;
        	movesLeft++;
        	this.moveIndex++;
        	// recompute available cells
        	MoveRules.instance.markAvailable(this, (byte) currentPlayer);
			listeners.onMove(this.moveIndex, getCurrentPlayer(), cell, MoveType.UNDO, movesLeft);
        } else {
			// new move on cell
    		Move move = new Move();
            move.cell = cell;
        	move.previousOwner = cellOwners[cell];
        	move.previousType = cellTypes[cell];
        	// An empty cell is claimed; an enemy clop is captured, becomes dead and takes the
        	// mover as owner; any other cell type throws.
        	if(cellTypes[cell] == GameBase.CELL_EMPTY) {
        		// player put first cop
        		cellTypes[cell] = GameBase.CELL_CLOP;
        		move.type = MoveType.CLAIM;
        	} else if(cellTypes[cell] == GameBase.CELL_CLOP && cellOwners[cell] != player) {
        		// player captures enemy cell
        		cellTypes[cell] = GameBase.CELL_DEAD;
        		move.type = MoveType.CAPTURE;
        	} else {
        		// internal error
        		throw new GameException(GameException.ERROR_ILLEGAL_FIELD);
        	}
        	cellOwners[cell] = (byte) currentPlayer;
        	
            // add to history for undo. History is cleared at the first move of a turn.
        	if(movesLeft == turnsPerPlayer)
        	{
        		// remove old state
        		for(int i = 0; i < turnsPerPlayer; i++)
    			{
        			moveHistory[i] = null;
    			}
        	}
        	// The first move of a turn clears the previous turn's records above, so an undo never
        	// crosses a turn. Example: 5 per turn, 5 left gives slot 0; 1 left gives slot 4.
        	moveHistory[turnsPerPlayer - movesLeft] = move;

			movesLeft--;
        	this.moveIndex++;
			listeners.onMove(this.moveIndex, getCurrentPlayer(), cell, move.type, movesLeft);
			
			checkWin();
        	
            // turn is over, pass it to next player, unless the move ended the game
            if(movesLeft <= 0 && getStatus() == GameStatus.INPROGRESS) {
            	// The turn passes 1 to 2 and back. With movesLeft reset, getLastCell returns -1
            	// until the next move.
            	currentPlayer++;
            	if(currentPlayer > playerCount) {
            		currentPlayer = 1;
            	}
            	movesLeft = turnsPerPlayer;
    			listeners.onTurnStarted(this.moveIndex, getCurrentPlayer(), movesLeft);
    			checkWin();
            }
        }
	}

	/**
	 * Last move made in the current turn, or -1 when this turn has none.
	 */
	public short getLastCell() {
		short cell = -1;
		int movesUndone = movesLeft;
		if(movesUndone < turnsPerPlayer) {
			int i = turnsPerPlayer - movesUndone - 1;
			if(moveHistory[i] != null) {
				cell = moveHistory[i].cell; 
			}
		}
		return cell;
	}
	
	protected final void checkWin() {
		int winPlayer = MoveRules.instance.checkWinCondition(this, (byte) currentPlayer);
        if(winPlayer != 0) {
	    	finishGame(winPlayer);
        }
	}
	
	private void finishGame(int winPlayer) {
    	// finish game, current player holds the winner
        setStatus(GameStatus.FINISHED);
		currentPlayer = winPlayer;
    	MoveRules.instance.markAvailable(this, (byte) 0);
    	listeners.onStatusChanged(getStatus(), getConnectionStatus());
	}

    private void placeBase(int cx, int cy, int playerIndex) {
		// Row-major. Example: countX 6 and (3, 4) give 27.
		int index = countX * cy + cx;
		cellTypes[index] = GameBase.CELL_BASE;
		cellOwners[index] = (byte) playerIndex;
    }
}
