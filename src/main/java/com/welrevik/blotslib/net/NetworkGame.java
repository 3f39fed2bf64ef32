/*
 * Keeps a local copy of a networked game board in step with a server, reached through a
 * RequestQueue whose replies and pushed events come back through the GameEventListener and
 * Callback methods here. connect() chooses a lobby, create, load or rejoin request from the stored
 * suffix, code and local player index, and the first reply moves the link from connecting to
 * connected. Local moves are applied at once, queued in moveList and sent, then either confirmed
 * by the matching server echo in onMove or reverted by rollbackMoves when the server reports
 * something else. Most listener updates are posted to the Handler as StateNotifier objects, and
 * recoverable errors start a countdown and reconnect with a growing delay. Every state-changing
 * method is synchronized on this instance.
 */
package com.welrevik.blotslib.net;

import android.os.Handler;
import android.util.Log;

import com.welrevik.blots.lib.AbstractGame;
import com.welrevik.blots.lib.ConnectionStatus;
import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.GameEventListener;
import com.welrevik.blots.lib.GameException;
import com.welrevik.blots.lib.GameSerializer;
import com.welrevik.blots.lib.GameState;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blots.lib.Move;
import com.welrevik.blots.lib.MoveRules;
import com.welrevik.blots.lib.MoveType;
import com.welrevik.blots.lib.Player;
import com.welrevik.blotslib.GameStarter;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public final class NetworkGame extends AbstractGame implements GameEventListener, Callback {

	// Local moves sent to the server and not yet confirmed
	private final LinkedList	moveList	= new LinkedList();
	
	private int					boardWidth;
	private int					boardHeight;
	private int					cellCount;
	/**
	 * The cell arrays are indexed 0..cellCount-1 and are allocated only in onGame, so they stay
	 * null until the first game descriptor arrives.
	 */
	private byte[]				cellTypes;
	private byte[]				cellOwners;
	private boolean[]			cellAvailable;
	private int					playerCount;
	/**
	 * Slot i holds the player whose index is i+1; any null slot makes setStatus hold back
	 * INPROGRESS and FINISHED.
	 */
	private Player[]			players;
	private int					turnsPerPlayer;
	/**
	 * Moves made in the current turn, where slot k holds move k+1; it is sized turnsPerPlayer and
	 * cleared when the next turn's first move is made.
	 */
	private Move[]				undoStack;
	private int					currentPlayer		= 0;
	private int					moveNumber			= 0;
	/**
	 * Moves left as last confirmed by the server; movesLeft also counts unconfirmed local moves
	 * and is reset to this value on every rollback.
	 */
	private int					startMovesLeft		= 0;
	private int					movesLeft			= 0;
	/**
	 * Set while a loadPlayers request is outstanding, so repeat requests are dropped until
	 * onPlayers or connect clears it.
	 */
	private boolean				updateSent			= false;
	
	private String				gameSuffix;
	/**
	 * Last descriptor from onGame; its gameId and channel address every later request, so those
	 * paths need onGame to have run first.
	 */
	private GameDescriptor					gameInfo;
	/**
	 * Lets onMove check player data once per connection; connect clears it.
	 */
	private boolean				playerNamesChecked	= false;
	private String gameCode;
	private String gameName;
	private boolean				publicGame;
	private Player				localPlayer;
	private RequestQueue		connection;
	
	/**
	 * The base grows by half on each recoverable error, up to 20000 ms, and returns to 2000 once a
	 * reply arrives; retryDelay is the countdown still remaining.
	 */
	private int retryBaseDelay = 2000;
	private int retryDelay = retryBaseDelay;
	private final Runnable retryTask = new TaskRunnable(this);
	
	/**
	 * Created on the constructing thread, so that thread needs a Looper, and all posted
	 * notifications run on it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * A null password together with the public suffix selects a public lobby game. A password
	 * always clears the suffix, so connect() posts a game under that code. Board size and players
	 * stay unknown until onGame.
	 */
	public NetworkGame(final String gameName, 
					   final String gameSuffix,
					   final String gamePassword,
					   int cellCount,
					   int turnCount,
					   final Player player) {
		this.gameCode = gamePassword;
		if (gamePassword == null) {
			final String webGameSuffix = "public_game";
			this.gameSuffix = gameSuffix;
			if (gameSuffix != null && gameSuffix.compareTo(webGameSuffix) == 0) {
				this.gameSuffix = null;
				publicGame = true;
			}
		} else {
			this.gameSuffix = null;
		}
		this.localPlayer = player;
		this.gameName = gameName;
		this.cellCount = cellCount;
		this.turnsPerPlayer = turnCount;
		setStatus(GameStatus.INITIALIZING);
		setConnectionStatus(ConnectionStatus.SERVER_DISCONNETED);
	}

	@Override
	public final String getId() {
		// For gameName "g" this gives "g" for a coded or fresh game, "g" + "public_game" for a
		// public one, and "g" plus the suffix once a suffix is known.
		return gameSuffix == null ? 
				(publicGame ? (gameName + "public_game") : gameName) : gameName + gameSuffix;
	}

	@Override
	public final synchronized void connect() {
		ConnectionStatus connState = getConnectionStatus();
		// Only the disconnected and retrying states send anything, so calls made while connecting,
		// connected or in error send no second request.
		switch (connState) {
			case SERVER_DISCONNETED:
			case SERVER_RETRIYING: {
				if (connection == null) {
					connection = new RequestQueue();
				}
				updateSent = false;
				playerNamesChecked = false;
				setConnectionStatus(ConnectionStatus.SERVER_CONNECTING);
				// Without a suffix there is no server game yet: join the public lobby, post the
				// coded game, or submit fresh board parameters.
				if (gameSuffix == null) {
					setStatus(GameStatus.INITIALIZING);
					if (publicGame) {
						connection.startLobby(cellCount, turnsPerPlayer, GameStarter.humanIdOf(localPlayer), this);
					} else if (gameCode != null) {
						connection.postGame(gameCode, this);
					} else {
						connection.submitInfo(cellCount, turnsPerPlayer, this);
					}
				}
				else if (getStatus() == GameStatus.INITIALIZING) {
					connection.loadGame(gameSuffix, this);
				}
				else if (localPlayer.getIndex() == 0) {
					joinGame();
				}
				else
				{
					requestPlayerJoin();
				}
				break;
			}
			case SERVER_CONNECTING:
			case SERVER_CONNECTED: {
				break;
			}
			case SERVER_ERROR: {
				break;
			}
			default: {
				Log.e("NetworkGame", "Wrong internal state " + connState);
				break;
			}
		}
	}
	
	@Override
	public final synchronized void disconnect() {
		closeConnection(true);
	}

	/**
	 * commit false keeps the retrying status that onError set. commit true moves to disconnected
	 * unless the error state must stay visible. Any pending retry step is cancelled first, so it
	 * can't reconnect after a close.
	 */
	private synchronized void closeConnection(boolean commit) {
		handler.removeCallbacks(retryTask);
		if (commit && getConnectionStatus() != ConnectionStatus.SERVER_ERROR) {
			setConnectionStatus(ConnectionStatus.SERVER_DISCONNETED);
		}
		if (connection != null) {
			connection.shutdown();
			connection = null;
		}
	}

	@Override
	public final byte[] getSnapshot() {
		return null;
	}

	@Override
	public final int getCountX() {
		return boardWidth;
	}

	@Override
	public final int getCountY() {
		return boardHeight;
	}

	@Override
	public final int getCountTotal() {
		return cellCount;
	}
	
	@Override
	public final int getPlayerCount() {
		return playerCount;
	}
	
	@Override
	public final int getTurnsPerPlayer() {
		return turnsPerPlayer;
	}
	
	@Override
	public final int getCurrentPlayerIndex() {
		return currentPlayer;
	}
	
	@Override
	public final int getMoveIndex() {
		return moveNumber;
	}
	
	@Override
	public final int getMovesLeft() {
		return movesLeft;
	}

	@Override
	public final boolean[] getCellAvaliable()
	{
		return cellAvailable;
	}

	@Override
	public final Move[] getMoveHistory()
	{
		return undoStack;
	}

	@Override
	public final byte[] getCellTypes() {
		return cellTypes;
	}
	
	@Override
	public final byte[] getCellOwners() {
		return cellOwners;
	}

	@Override
	public final int getStartPlayer() {
		return 0;
	}

	/**
	 * Player indexes are 1-based: with three players, index 3 maps to players[2], and 0 or 4
	 * throws.
	 */
	@Override
	public final Player getPlayer(int playerIndex) {
		if (playerIndex <= 0 || playerIndex > playerCount) throw new GameException(GameException.ERROR_ILLEGAL_PLAYER_INDEX);
		return players[playerIndex - 1];
	}
	
	@Override
	public final boolean isReadyToPlay() {
		// Local moves are taken only when the base class agrees and the player to move is human.
		if (!super.isReadyToPlay()) return false;
		return GameStarter.isHumanPlayer(getCurrentPlayer());
	}

	@Override
	public final synchronized void passTurn(int playerIndex) {
		// Ignored unless it is the local player's turn; the request's reply or failure returns
		// through this object's callbacks.
		if ( !isReadyToPlay()
			|| localPlayer.getIndex() != playerIndex) return;
		connection.deleteGame(gameInfo.gameId, GameStarter.humanIdOf(localPlayer), this);
	}
	
	/**
	 * A cell that isn't available can only be an undo of this turn's last move. An available cell
	 * is claimed when empty, or captured when it is another player's clop. Anything else breaks
	 * out of validMove and is reported as WRONG synchronously, not through the Handler.
	 */
	@Override
	public final synchronized void makeMove(int moveIndex, short cell, int playerIndex) {
		boolean moveAccepted = false;
		validMove:
		if (isReadyToPlay()
			&& localPlayer.getIndex() == playerIndex
			&& movesLeft > 0 && cell >= 0 && cell < cellCount) {
			Move move = new Move();
			move.turnIndex = moveNumber;
			move.cell = cell;
			move.previousOwner = cellOwners[cell];
			move.previousType = cellTypes[cell];
			if (!cellAvailable[cell]) {
				// With turnsPerPlayer 3 and movesLeft 1, two moves were made and the last is in
				// slot 3-1-1=1. movesLeft 3 means none were made, so there is nothing to undo.
				if (movesLeft >= turnsPerPlayer) break validMove;
				int lastMoveIndex = turnsPerPlayer - movesLeft - 1;
				if (undoStack[lastMoveIndex] == null
					|| undoStack[lastMoveIndex].cell != cell
					|| cellOwners[cell] != playerIndex) break validMove;
				move.type = MoveType.UNDO;
				cellTypes[cell] = undoStack[lastMoveIndex].previousType;
				cellOwners[cell] = undoStack[lastMoveIndex].previousOwner;
				undoStack[lastMoveIndex] = null;
				movesLeft++;
			} else {
				if (cellTypes[cell] == GameBase.CELL_EMPTY) {
					move.type = MoveType.CLAIM;
					cellTypes[cell] = GameBase.CELL_CLOP;
				}
				else if (cellTypes[cell] == GameBase.CELL_CLOP && cellOwners[cell] != playerIndex) {
					move.type = MoveType.CAPTURE;
					cellTypes[cell] = GameBase.CELL_DEAD;
				} else {
					break validMove;
				}
				cellOwners[cell] = (byte)playerIndex;
				// The first move of a turn wipes the previous turn's slots, so an undo can't reach
				// back into that turn.
				if (movesLeft == turnsPerPlayer) {
					for (int i = 0; i < turnsPerPlayer; i++) {
						undoStack[i] = null;
					}
				}
				// The slot is the number of moves already made: movesLeft 3 of 3 writes slot 0,
				// and movesLeft 2 writes slot 1.
				undoStack[turnsPerPlayer - movesLeft] = move;
				movesLeft--;
			}
			// Applied locally before the server answers. moveNumber now exceeds move.turnIndex by
			// one, which is the counter onMove expects in the echo.
			moveList.add(move);
			moveNumber++;
			handler.post(new StateNotifier(this, moveNumber, getCurrentPlayer(), cell, move.type, movesLeft));
			connection.submitMove(gameInfo.gameId, GameStarter.humanIdOf(localPlayer), move.turnIndex, move.cell, this);
			moveAccepted = true;
		}
		if (!moveAccepted) {
			listeners.onMove(0, getCurrentPlayer(), cell, MoveType.WRONG, getMovesLeft());
		}
	}

	@Override
	public final short getLastCell() {
		// Returns -1 unless at least one but not every move of the turn has been made; it uses the
		// same slot arithmetic as the undo in makeMove.
		if (!isReadyToPlay() || movesLeft <= 0 || movesLeft >= turnsPerPlayer) return -1;
		final int lastMoveIndex = turnsPerPlayer - movesLeft - 1;
		return undoStack[lastMoveIndex] == null ? -1 : undoStack[lastMoveIndex].cell;
	}
	
	// Counts the retry delay down in steps of at most one second, then reconnects
	final synchronized void scheduleRetry() {
		// Checked on every step, so a fatal error or any state change away from retrying ends the
		// countdown.
		if (getStatus() != GameStatus.FATAL_ERROR
			&& getConnectionStatus() == ConnectionStatus.SERVER_RETRIYING) {
			// Each step posts the remaining time and schedules retryTask after at most 1000 ms;
			// for example, retryDelay 2500 schedules 1000 and leaves 1500.
			if (retryDelay > 0) {
				handler.post(new StateNotifier(this, retryDelay));
				int delay;
				if (retryDelay > 1000) {
					delay = 1000;
					retryDelay -= 1000;
				} else {
					delay = retryDelay;
					retryDelay = 0;
				}
				handler.postDelayed(retryTask, delay);
			} else {
				connect();
			}
		}
	}

	@Override
	public final synchronized void onError(Exception error) {
		GameException exc;
		if (error instanceof GameException) {
			exc = (GameException)error;
			// An illegal-parameter error is absorbed when the pending moves roll back
			// consistently. This also holds with nothing pending, since rollbackMoves returns true
			// on an empty list. The board is then refreshed and the connection kept.
			if (exc.errorCode == GameException.ERROR_ILLEGAL_PARAMETER && rollbackMoves()) {
				handler.post(new StateNotifier(this, getStatus(), getConnectionStatus(), getCurrentPlayer(), moveNumber, getMovesLeft()));
				return;
			}
		} else {
			if (error instanceof IOException) {
				exc = new GameException(GameException.ERROR_SERVER_NOT_AVAILABLE, error.getMessage());
			} else {
				exc = new GameException(GameException.ERROR_UNKNOWN, error.getMessage());				
			}
		}
		ConnectionStatus state = getConnectionStatus();
		// Errors arriving after a disconnect or an earlier fatal error are only logged, so they
		// neither replace the stored error nor start another retry.
		if (state != ConnectionStatus.SERVER_DISCONNETED && state != ConnectionStatus.SERVER_ERROR) {
			this.error = exc;
			Log.w("NetworkGame", "Set last error " + this.error.getMessage());
			// For an unrecoverable error the error state is set before closing, and
			// closeConnection(true) leaves it in place. A game that never finished initializing
			// becomes fatal.
			if (!this.error.isRecoverable()) {
				setConnectionStatus(ConnectionStatus.SERVER_ERROR);
				if (getStatus() == GameStatus.INITIALIZING) {
					Log.e("NetworkGame", "Cannot reterive game");
					setStatus(GameStatus.FATAL_ERROR);
				}
				closeConnection(true);
			} else {
				setConnectionStatus(ConnectionStatus.SERVER_RETRIYING);
				closeConnection(false);
				// Successive recoverable errors wait 2000, 3000, 4500, 6750, 10125 and 15187 ms,
				// then 20000 from then on. ensureConnected restores the 2000 base.
				retryDelay = retryBaseDelay;
				retryBaseDelay = retryBaseDelay * 3 / 2;
				final int maxDelay = 20000;
				if (retryBaseDelay > maxDelay) {
					retryBaseDelay = maxDelay;
				}
				scheduleRetry();
			}
		} else {
			Log.w("NetworkGame", "Already in error state. Skip " + exc.toString());
		}
	}

	@Override
	public final synchronized void onStart() {
		// The lobby join is acknowledged here; the board arrives later through onGame.
		if (ensureConnected()) {
			setStatus(GameStatus.WAITING_IN_LOBBY);
		}
	}

	@Override
	public final synchronized void onGame(GameDescriptor info) {
		if (!ensureConnected()) return;
		gameSuffix = info.suffix;
		gameInfo = info;
		// First descriptor: every array and count is sized from its parameters.
		if (getStatus() == GameStatus.INITIALIZING
			|| getStatus() == GameStatus.WAITING_IN_LOBBY) {
			boardWidth = gameInfo.params.cellCountX;
			boardHeight = gameInfo.params.cellCountY;
			cellCount = boardWidth * boardHeight;
			playerCount = gameInfo.params.playerCount;
			turnsPerPlayer = gameInfo.params.turnCount;
			cellTypes = new byte[cellCount];
			cellOwners = new byte[cellCount];
			cellAvailable = new boolean[cellCount];
			undoStack = new Move[turnsPerPlayer];
			players = new Player[playerCount];
			setStatus(GameStatus.WAITING);
		} else {
			// A later descriptor, such as one after a reconnect, must match the arrays already
			// built, or the game is treated as deleted.
			boolean found = boardWidth == gameInfo.params.cellCountX
				&& boardHeight == gameInfo.params.cellCountY
				&& playerCount == gameInfo.params.playerCount
				&& turnsPerPlayer == gameInfo.params.turnCount
				&& cellTypes != null && cellOwners != null && cellAvailable != null
				&& players != null;
			if (!found) {
				Log.e("NetworkGame", "Game parameters changed");
				onError(new GameException(GameException.ERROR_GAME_NOT_FOUND, "Game have been deleted"));
				return;
			}
		}
		// Pending local moves are undone before the server's turn counters are adopted, because
		// they were counted against the old ones.
		rollbackMoves();
		currentPlayer = gameInfo.turn.currentPlayer;
		moveNumber = gameInfo.turn.moveIndex;
		startMovesLeft = gameInfo.turn.movesLeft;
		movesLeft = startMovesLeft;
		moveList.clear();
		// joinGame relies on gameInfo, which is set above.
		joinGame();
	}

	@Override
	public final synchronized void onPlayer(com.welrevik.blotslib.net.Player player) {
		if (!ensureConnected()) return;
		// The server's index replaces the local one while name and data are kept; onPlayers later
		// matches this new object by index.
		localPlayer = new Player(localPlayer.getName(), player.index, localPlayer.getData());
		requestPlayerJoin();
	}

	@Override
	public final synchronized void onPlayers(com.welrevik.blotslib.net.Player[] netPlayers) {
		// Cleared even when the link isn't connected, so a later requestPlayers is not blocked.
		updateSent = false;
		if (!ensureConnected()) return;
		for (int i = 0; i < players.length; ++i) {
			players[i] = null;
		}
		for (int i = 0; i < netPlayers.length; ++i) {
			int index = netPlayers[i].index;
			if (index == localPlayer.getIndex()) {
				// The local slot reuses localPlayer itself, because notifyGameMove compares
				// players by identity.
				players[index - 1] = localPlayer;
			} else {
				// Remote players get a generated name and carry the server's name as their data.
				String name = ("remot:") + netPlayers[i].index;
				players[index - 1] = new Player(name, index, netPlayers[i].name);
			}
		}
		handler.post(new StateNotifier(this));
		// Re-applies a status that setStatus held back while slots were empty.
		if (getStatus() != gameInfo.status) {
			setStatus(gameInfo.status);
		}
	}

	@Override
	public final synchronized void onStream(InputStream in) {
		if (!ensureConnected()) return;
		try {
			// GameSerializer gets this game and the stream; turn counters then come from the
			// returned state, and pending moves are dropped.
			GameState state = GameSerializer.read(this, in);
			gameInfo.status = state.status;
			currentPlayer = state.currentPlayer;
			moveNumber = state.moveIndex;
			startMovesLeft = state.movesLeft;
			movesLeft = startMovesLeft;
			moveList.clear();
			if (gameInfo.status != getStatus()) {
				setStatus(gameInfo.status);
			} else if (gameInfo.status == GameStatus.INPROGRESS) {
				handler.post(new StateNotifier(this, moveNumber, getCurrentPlayer(), movesLeft));
			}
		} catch (IOException exc2) {
			exc2.printStackTrace();
			onError(new GameException(GameException.ERROR_UNPARSABLE_DATA, exc2.getMessage()));
		} catch (GameException exc) {
			exc.printStackTrace();
			onError(exc);
		}
	}
	
	/**
	 * Every server callback passes through here. The first one while connecting marks the link
	 * connected and resets the backoff base. A fatal status or any other connection state rejects
	 * the callback.
	 */
	private boolean ensureConnected() {
		boolean connected = false;
		if (getStatus() != GameStatus.FATAL_ERROR) {
			if (getConnectionStatus() == ConnectionStatus.SERVER_CONNECTED) {
				connected = true;
			} else if (getConnectionStatus() == ConnectionStatus.SERVER_CONNECTING) {
				setConnectionStatus(ConnectionStatus.SERVER_CONNECTED);
				retryBaseDelay = 2000;
				connected = true;
			}
		}
		return connected;
	}

	@Override
	protected final synchronized void setConnectionStatus(ConnectionStatus status) {
		// An equal status is ignored, so no duplicate notifier is posted.
		if (getConnectionStatus() == status) return;
		super.setConnectionStatus(status);
		handler.post(new StateNotifier(this, getStatus(), getConnectionStatus(), getCurrentPlayer(), moveNumber, getMovesLeft()));
	}

	@Override
	protected final synchronized void setStatus(GameStatus status) {
		if (getStatus() == status) return;
		// INPROGRESS and FINISHED wait until every player slot is filled. Until then the status
		// stays as it was, and the player list is requested if the link is connected. onPlayers
		// later re-applies gameInfo.status.
		if (status == GameStatus.INPROGRESS || status == GameStatus.FINISHED) {
			boolean requestPlayers = false;
			if (players != null) {
				for (int i = 0; i < players.length; i++) {
					if (players[i] == null) {
						requestPlayers = true;
						break;
					}
				}
			} else {
				requestPlayers = true;
			}
			if (requestPlayers) {
				if (getConnectionStatus() == ConnectionStatus.SERVER_CONNECTED) {
					requestPlayers();
				}
				return;
			}
		}
		super.setStatus(status);
		handler.post(new StateNotifier(this, getStatus(), getConnectionStatus(), getCurrentPlayer(), moveNumber, getMovesLeft()));
	}

	private void requestPlayers() {
		// Allows at most one loadPlayers request at a time.
		if (!updateSent) {
			updateSent = true;
			connection.loadPlayers(gameInfo.gameId, this);
		}
	}

	private void joinGame() {
		// Sends the local player's id and data; this needs gameInfo from onGame.
		connection.startSession(gameInfo.gameId, GameStarter.humanIdOf(localPlayer), localPlayer.getData(), this);
	}

	private void requestPlayerJoin() {
		// Opens the watch on the game's channel, delivering events to this object, then fetches
		// the player list.
		connection.startWatch(gameInfo.channel, this, this);
		requestPlayers();
	}

	// Reverts unconfirmed local moves; returns false if the history was inconsistent
	private synchronized boolean rollbackMoves() {
		boolean success = true;
		while (!moveList.isEmpty()) {
			// Newest first, so each cell gets back the state from before its own move; a claim
			// then an undo of one cell restores the pre-undo state, then the pre-claim one.
			Move move = (Move)moveList.removeLast();
			cellOwners[move.cell] = move.previousOwner;
			cellTypes[move.cell] = move.previousType;
			// Each popped move must be the one just before moveNumber. A gap marks the history as
			// inconsistent, but the revert goes on.
			if (move.turnIndex == moveNumber - 1) {
				moveNumber--;
			} else success = false;
			int moveCount = turnsPerPlayer - movesLeft;
			// The undo bookkeeping is reversed: a reverted UNDO puts an entry back in the next
			// slot, and a reverted claim or capture clears the last slot if it holds the same
			// cell.
			if (move.type == MoveType.UNDO) {
				if (moveCount < turnsPerPlayer) {
					undoStack[moveCount] = move;
					movesLeft--;
				} else success = false;
			} else if (moveCount > 0 && undoStack[moveCount - 1].cell == move.cell) {
				undoStack[moveCount - 1] = null;
				movesLeft++;
			} else success = false;
		}
		// Whatever the bookkeeping did, moves left return to the server-confirmed count.
		movesLeft = startMovesLeft;
		return success;
	}

	@Override
	public final synchronized boolean onSync() {
		boolean ok = false;
		// A sync only refreshes the player list, and only when connected.
		if (getConnectionStatus() == ConnectionStatus.SERVER_CONNECTED) {
			requestPlayers();
			ok = true;
		}
		return ok;
	}

	@Override
	public final synchronized boolean onMove(byte playerIndex, int turnIndex, short cell, MoveType moveType, byte movesLeftAfterMove) {
		if (getConnectionStatus() != ConnectionStatus.SERVER_CONNECTED) return false;
		boolean done = false;
		// A pending local move is confirmed when it is the oldest one and the server reports the
		// same cell and type with the counter one past it, as makeMove left moveNumber.
		if (!moveList.isEmpty() && playerIndex == localPlayer.getIndex()) {
			Move listMove = (Move)moveList.peek();
			if (cell == listMove.cell
				&& moveType == listMove.type
				&& turnIndex == listMove.turnIndex + 1) {
				moveList.removeFirst();
				return true;
			}
		}
		// Any other event invalidates all pending moves. The server's move is then applied to the
		// confirmed state, counted from startMovesLeft rather than movesLeft.
		rollbackMoves();
		try {
			if (currentPlayer != playerIndex) {
				Log.w("NetworkGame", "Players id is different");
				throw new GameException(GameException.ERROR_NOT_SYNC);
			}
			// moveCount is the number of moves confirmed this turn. With turnsPerPlayer 3 and
			// startMovesLeft 2 it is 1, so an undo targets slot 0 and must report 3 left, while a
			// claim writes slot 1 and must report 1.
			int moveCount = turnsPerPlayer - startMovesLeft;
			if (moveType == MoveType.UNDO) {
				if (moveCount <= 0 || moveCount >= turnsPerPlayer
					|| movesLeftAfterMove != startMovesLeft + 1) {
					throw new GameException(GameException.ERROR_NOT_SYNC);
				}
				Move distrMove = undoStack[moveCount - 1];
				if (distrMove == null)
					throw new GameException(GameException.ERROR_NOT_SYNC);
				if (distrMove.cell != cell || cellOwners[distrMove.cell] != playerIndex)
					throw new GameException(GameException.ERROR_NOT_SYNC);
				cellOwners[distrMove.cell] = distrMove.previousOwner;
				cellTypes[distrMove.cell] = distrMove.previousType;
				undoStack[moveCount - 1] = null;
				startMovesLeft++;
			} else {
				if (moveCount < 0 || moveCount >= turnsPerPlayer
					|| movesLeftAfterMove != startMovesLeft - 1) {
					Log.w("NetworkGame", "Moves count not expected: turnsLeft " + startMovesLeft + ", recv " + movesLeftAfterMove);
					throw new GameException(GameException.ERROR_NOT_SYNC);
				}
				// The first move of a turn clears the previous turn's slots, as in makeMove.
				if (moveCount == 0) {
					for (int i = 0; i < turnsPerPlayer; i++) {
						undoStack[i] = null;
					}
				}
				Move newMove = new Move();
				newMove.cell = cell;
				newMove.previousOwner = cellOwners[cell];
				newMove.previousType = cellTypes[cell];
				newMove.type = moveType;
				undoStack[moveCount] = newMove;
				if (moveType == MoveType.CLAIM) {
					if (cellTypes[cell] != GameBase.CELL_EMPTY) {
						Log.w("NetworkGame", "Claimed non empty cell");
						throw new GameException(GameException.ERROR_NOT_SYNC);
					}
					cellTypes[cell] = GameBase.CELL_CLOP;
				} else if (moveType == MoveType.CAPTURE) {
					if (cellTypes[cell] != GameBase.CELL_CLOP) {
						Log.w("NetworkGame", "Captured non-clop cell");
						throw new GameException(GameException.ERROR_NOT_SYNC);
					}
					cellTypes[cell] = GameBase.CELL_DEAD;
				} else {
					Log.w("NetworkGame", "Unknown result " + moveType);
					throw new GameException(GameException.ERROR_NOT_SYNC);
				}
				cellOwners[cell] = playerIndex;
				startMovesLeft--;
			}
			// The server's counters replace the local ones.
			moveNumber = turnIndex;
			movesLeft = movesLeftAfterMove;
			// Once per connection, missing or empty player data triggers one player-list request.
			if (!playerNamesChecked) {
				playerNamesChecked = true;
				boolean requestPlayers = false;
				for (int i = 0; i < players.length; i++) {
					if (players[i] == null
						|| players[i].getData() == null
						|| players[i].getData().length() == 0) {
						requestPlayers = true;
						break;
					}
				}
				if (requestPlayers) {
					requestPlayers();
				}
			}
			handler.post(new StateNotifier(this, turnIndex, getCurrentPlayer(), cell, moveType, movesLeftAfterMove));
			done = true;
		} catch (Exception exc) {
			onError(exc);
		}
		return done;
	}

	@Override
	public final synchronized boolean onStatusChanged(GameStatus newStatus) {
		boolean success = true;
		if (getConnectionStatus() != ConnectionStatus.SERVER_CONNECTED) {
			success = false;
		} else {
			// Stored in gameInfo as well, so onPlayers can re-apply it if setStatus holds it back.
			gameInfo.status = newStatus;
			setStatus(newStatus);
		}
		return success;
	}

	@Override
	public final synchronized boolean onTurnStarted(byte playerIndex, int turnIndex, byte movesLeftCount) {
		boolean success = true;
		if (getConnectionStatus() != ConnectionStatus.SERVER_CONNECTED) {
			success = false;
		} else {
			rollbackMoves();
			moveNumber = turnIndex;
			currentPlayer = playerIndex;
			startMovesLeft = movesLeftCount;
			movesLeft = startMovesLeft;
			if (getStatus() != GameStatus.INPROGRESS) {
				setStatus(GameStatus.INPROGRESS);
			}
			// setStatus may hold INPROGRESS back while players are missing, so the turn is
			// announced only if the status actually changed.
			if (getStatus() == GameStatus.INPROGRESS) {
				handler.post(new StateNotifier(this, turnIndex, getCurrentPlayer(), startMovesLeft));
			}
		}
		return success;
	}

	@Override
	public final synchronized boolean onGameFinished(byte winnerIndex) {
		boolean success = true;
		if (getConnectionStatus() != ConnectionStatus.SERVER_CONNECTED) {
			success = false;
		} else {
			rollbackMoves();
			// From here on currentPlayer holds the winner's index. FINISHED goes through the same
			// player-list check in setStatus.
			currentPlayer = winnerIndex;
			onStatusChanged(GameStatus.FINISHED);
		}
		return success;
	}

	@Override
	public final synchronized boolean onChat(byte playerIndex, String message) {
		boolean success = true;
		if (getConnectionStatus() != ConnectionStatus.SERVER_CONNECTED) {
			success = false;
		} else {
			// Messages from indexes outside 1..players.length, or from empty slots, are dropped,
			// yet the event still counts as handled.
			if (playerIndex >= 1 && playerIndex <= players.length) {
				final Player player = players[playerIndex - 1];
				if (player != null) {
					handler.post(new StateNotifier(this, player, message));
				}
			}
		}
		return success;
	}

	synchronized void notifyStatus(GameStatus state, ConnectionStatus connState, Player player, int turnIndex, int movesLeft) {
		// A finished game marks availability with index 0, outside the 1-based player range. An
		// in-progress game also announces the turn when connected.
		switch (state) {
			case INITIALIZING:
			case WAITING_IN_LOBBY:
			case WAITING:
			case FATAL_ERROR:
				listeners.onStatusChanged(state, connState);
				break;
			case INPROGRESS:
				listeners.onStatusChanged(state, connState);
				if (connState == ConnectionStatus.SERVER_CONNECTED) {
					notifyGameTurn(turnIndex, player, movesLeft);
				}
				break;
			case FINISHED:
				MoveRules.instance.markAvailable(this, (byte)0);
				listeners.onStatusChanged(state, connState);
				break;
		}
	}

	synchronized void notifyGameTurn(int turnIndex, Player player, int movesLeft)
	{
		// Dropped unless the game is in progress and the player is known; availability is marked
		// for the player about to move.
		if (getStatus() == GameStatus.INPROGRESS && player != null) {
			MoveRules.instance.markAvailable(this, (byte)player.getIndex());
			listeners.onTurnStarted(turnIndex, player, movesLeft);
		}
	}

	synchronized void notifyGameMove(int turnIndex, Player player, int cellIndex, MoveType evt, int movesLeft) {
		if (getStatus() == GameStatus.INPROGRESS && player != null) {
			// Only the local player with moves left gets their own availability. After a remote
			// move, or the last local one, index 0 is used.
			if (player == localPlayer && movesLeft > 0) {
				MoveRules.instance.markAvailable(this, (byte)player.getIndex());
			} else {
				MoveRules.instance.markAvailable(this, (byte)0);
			}
			listeners.onMove(turnIndex, player, cellIndex, evt, movesLeft);
		}
	}

	final synchronized void notifyPlayersUpdated() {
		listeners.onStateChanged();
	}

	final synchronized void notifyRetry(int timeMs) {
		// Forwards the remaining countdown posted by scheduleRetry.
		listeners.onRetry(timeMs);
	}

	synchronized void notifyMessage(Player player, String msg) {
		// Chat from a null player is dropped.
		if (player != null) {
			listeners.onChat(player, msg);
		}
	}
}
