/*
 * Saves and restores a game as bytes. getSnapshot writes format number 9, the cell count, turns
 * per player, the start player and each player's name and data, then appends GameSerializer's
 * state. load reads the same fields in the same order and rebuilds the game. It returns null for a
 * null stream, any other format number, a null state or any exception. The overrides also guard
 * play: a failed move is reported to listeners as WRONG, only human players may pass, and the game
 * counts as ready and exposes its last cell only while a human is to move.
 */
package com.welrevik.blotslib;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import com.welrevik.blots.lib.BlotsGame;
import com.welrevik.blots.lib.GameSerializer;
import com.welrevik.blots.lib.GameState;
import com.welrevik.blots.lib.MoveType;
import com.welrevik.blots.lib.Player;

public final class SavedGame extends BlotsGame {
	
	public SavedGame(String gameCode, int cellCount, int turnCount) {
		super(gameCode, cellCount, turnCount);
	}

	static SavedGame load(String gameCode, InputStream stream) {
		SavedGame game = null;

		try {
			if (stream != null) {
				DataInputStream d = new DataInputStream(stream);
				if (d.readInt() == 9) {
					int cellCount = d.readInt();
					int turnCount = d.readInt();
					game = new SavedGame(gameCode, cellCount, turnCount);

					game.setStartPlayer(d.readInt());

					Player p;					
					for (int i = 1; i <= game.getPlayerCount(); i++) {
						p = game.join(d.readUTF());
						p.setData(d.readUTF());
					}

					// Reading from the raw stream works because DataInputStream does not buffer
					// ahead, so the serializer starts right after the last player's data.
					GameState state = GameSerializer.read(game, stream);
					if (state != null) {
						game.currentPlayer = state.currentPlayer;
						game.movesLeft = state.movesLeft;
						game.setStatus(state.status);
						game.checkWin();
					} else {
						game = null;
					}					
				}
			}
		} catch (Exception ex) {
			game = null;
		}

		return game;
	}

	@Override
	public final byte[] getSnapshot() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] result = null;

		try {
			DataOutputStream o = new DataOutputStream(baos);

			// Saved game format version
			o.writeInt(9);
			o.writeInt(getCountTotal());
			o.writeInt(getTurnsPerPlayer());
			o.writeInt(getStartPlayer());
			Player p;

			for (int i = 1; i <= getPlayerCount(); i++) {
				p = getPlayer(i);
				o.writeUTF(p.getName());
				o.writeUTF(p.getData());
			}

			// Flushing puts the header into baos before the serializer appends to the same buffer.
			o.flush();

			if (GameSerializer.write(this, baos)) {
				result = baos.toByteArray();
			}
		} catch (Exception ex) {
			// Ignore
		}

		return result;
	}
	
	@Override
	public synchronized final void makeMove(int moveIndex, short cellIndex,
			int playerIndex) {
		try {
			super.makeMove(moveIndex, cellIndex, playerIndex);
		} catch (Exception ex) {
			listeners.onMove(0, getCurrentPlayer(), cellIndex, MoveType.WRONG,
					getMovesLeft());
		}
	}
	
	@Override
	public synchronized final void passTurn(int nPlayer) {
		try {
			Player p = getPlayer(nPlayer);
			if (p != null && GameStarter.isHumanPlayer(p)) {
				super.passTurn(nPlayer);
			}
		} catch (Exception ex) {
			// Ignore
		}
	}

	@Override
	public final short getLastCell() {
		Player p = getCurrentPlayer();
		// While a computer player is to move, -1 is returned in place of the last cell.
		return (p != null && GameStarter.isHumanPlayer(p)) ? super
				.getLastCell() : (short) -1;
	}

	@Override
	public final boolean isReadyToPlay() {
		return (super.isReadyToPlay() && GameStarter.isHumanPlayer(getCurrentPlayer()));
	}	
}
