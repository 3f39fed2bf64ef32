/*
 * Runs GameLibrary engines against a real BlotsGame. Two engines of different levels play a whole
 * game, and each chosen cell must be marked available. With one capture in reach, the top level
 * always takes it while the lowest sometimes does not.
 */
package com.welrevik.blotslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrevik.blots.lib.BlotsGame;
import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blots.lib.MoveRules;

import org.junit.Test;

public class GameLibraryTest {
	private static BlotsGame started() {
		BlotsGame game = new BlotsGame("g", 300, 5);
		game.join("a");
		game.join("b");
		return game;
	}

	@Test
	public void enginesPlayOnlyAvailableCellsToTheEndOfAGame() {
		// MoveRules.instance is shared by every test. It is swapped here and restored in finally
		// so other tests keep their rules.
		MoveRules rules = MoveRules.instance;
		MoveRules.instance = new GameLibrary();
		try {
			BlotsGame game = started();
			// The arguments are game, player index and level: 1 for the first engine and 6 for the
			// second.
			GameLibrary[] engines = { new GameLibrary(game, 1, 1), new GameLibrary(game, 2, 6) };
			// The 1000-move cap stops a game that never ends, and the FINISHED assertion then
			// fails.
			for (int moves = 0; game.getStatus() == GameStatus.INPROGRESS && moves < 1000; moves++) {
				GameLibrary engine = engines[game.getCurrentPlayerIndex() - 1];
				// prepareTurns runs once per turn, when no move of the turn has been made yet.
				if (game.getMovesLeft() == game.getTurnsPerPlayer())
					engine.prepareTurns();
				int cell = engine.makeSingleTurn();
				assertTrue(game.getCellAvaliable()[cell]);
				// The move is made only after the check, so the rules mark the next player's cells
				// afresh.
				game.makeMove(0, (short) cell, game.getCurrentPlayerIndex());
			}
			assertEquals(GameStatus.FINISHED, game.getStatus());
		} finally {
			MoveRules.instance = rules;
		}
	}

	@Test
	public void theHighestLevelAlwaysTakesACaptureTheLowestNotAlways() {
		BlotsGame game = started();
		// Player 2's clop at 244 sits next to player 1's base at 243, which puts it in reach of a
		// capture.
		game.getCellTypes()[244] = GameBase.CELL_CLOP;
		game.getCellOwners()[244] = 2;
		// The cells must be marked before the engines prepare, since the engines choose from that
		// board.
		MoveRules.instance.markAvailable(game, (byte) 1);
		GameLibrary strong = new GameLibrary(game, 1, 6), weak = new GameLibrary(game, 1, 1);
		strong.prepareTurns();
		weak.prepareTurns();
		int weakOther = 0;
		for (int i = 0; i < 50; i++) {
			assertEquals(244, strong.makeSingleTurn());
			if (weak.makeSingleTurn() != 244)
				weakOther++;
		}
		// In 50 tries the lowest level is expected to pick another cell at least once, while the
		// highest picks 244 every time.
		assertTrue(weakOther > 0);
	}
}
