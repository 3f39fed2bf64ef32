/*
 * Tests BlotsGame through its public calls: board sizes and joins, who may move where, taking back
 * a move, captures, passing, and winning by shutting in the other base. Most tests start from a
 * two-player game on a 15 x 20 board. They read the available flags to pick legal cells.
 */
package com.welrevik.blots.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class BlotsGameTest {
	// 300 cells make a 15 x 20 board: base 1 at (3, 16) = 243, base 2 at (11, 3) = 56
	static BlotsGame started() {
		// The third argument is the number of moves per turn: five, as the move counts in the
		// tests show.
		BlotsGame game = new BlotsGame("g", 300, 5);
		game.join("a");
		game.join("b");
		return game;
	}

	static short available(GameBase game) {
		short cell = 0;
		// Returns the first available cell; the tests rely on a running game always having one.
		while (!game.getCellAvaliable()[cell])
			cell++;
		return cell;
	}

	static void assertCode(int code, ThrowingRunnable call) {
		assertEquals(code, assertThrows(GameException.class, call).errorCode);
	}

	@Test
	public void sizesAndJoinsStayInTheirLimits() {
		// Cell counts run from 48 to 2000, and moves per turn from 5 to 20.
		assertCode(GameException.ERROR_ILLEGAL_PARAMETER, () -> new BlotsGame("g", 47, 5));
		assertCode(GameException.ERROR_ILLEGAL_PARAMETER, () -> new BlotsGame("g", 2001, 5));
		assertCode(GameException.ERROR_ILLEGAL_PARAMETER, () -> new BlotsGame("g", 48, 4));
		assertCode(GameException.ERROR_ILLEGAL_PARAMETER, () -> new BlotsGame("g", 48, 21));
		BlotsGame game = new BlotsGame("g", 48, 5);
		// 48 cells give a 6 x 8 board.
		assertEquals(6, game.getCountX());
		assertEquals(8, game.getCountY());
		game.join("a");
		assertCode(GameException.ERROR_ILLEGAL_STATE, () -> game.join("a"));
		game.join("b");
		assertEquals(GameStatus.INPROGRESS, game.getStatus());
		// Players are numbered from 1, and the first to join moves first.
		assertEquals(1, game.getCurrentPlayerIndex());
		assertCode(GameException.ERROR_JOIN_NO_SLOTS, () -> game.join("c"));
	}

	@Test
	public void aMoveNeedsTheExpectedIndexThePlayerAndAnAvailableCell() {
		BlotsGame game = started();
		short cell = available(game);
		// The first argument is the expected move index and the third is the player. The other
		// tests pass 0 as the index, and it is accepted.
		assertCode(GameException.ERROR_ILLEGAL_PARAMETER, () -> game.makeMove(2, cell, 1));
		assertCode(GameException.ERROR_ILLEGAL_PARAMETER, () -> game.makeMove(1, cell, 2));
		assertCode(GameException.ERROR_ILLEGAL_PARAMETER, () -> game.makeMove(1, (short) 0, 1));
		game.makeMove(1, cell, 1);
		assertEquals(GameBase.CELL_CLOP, game.getCellTypes()[cell]);
		assertCode(GameException.ERROR_ILLEGAL_PARAMETER, () -> game.makeMove(1, available(game), 1));
		game.makeMove(0, available(game), 1);
		// After two moves of five, the index has moved on to 3 and 3 moves are left.
		assertEquals(3, game.getMoveIndex());
		assertEquals(3, game.getMovesLeft());
	}

	@Test
	public void onlyTheTurnsLastMoveIsTakenBack() {
		BlotsGame game = started();
		short first = available(game);
		game.makeMove(0, first, 1);
		short second = available(game);
		game.makeMove(0, second, 1);
		// Only the turn's latest cell can be taken back.
		assertCode(GameException.ERROR_ILLEGAL_PARAMETER, () -> game.makeMove(0, first, 1));
		// Moving again on the last cell undoes that move.
		game.makeMove(0, second, 1);
		assertEquals(GameBase.CELL_EMPTY, game.getCellTypes()[second]);
		assertTrue(game.getCellAvaliable()[second]);
		assertEquals(first, game.getLastCell());
		game.makeMove(0, first, 1);
		// Undoing both moves restores all five moves and clears the cell's owner.
		assertEquals(5, game.getMovesLeft());
		assertEquals(-1, game.getLastCell());
		assertEquals(0, game.getCellOwners()[first]);
	}

	@Test
	public void aCaptureKillsTheClopAndTheTurnPassesAfterItsMoves() {
		BlotsGame game = started();
		// Cell 244 is (4, 16), next to base 1. It is set by hand, so availability is marked again
		// before the move.
		game.getCellTypes()[244] = GameBase.CELL_CLOP;
		game.getCellOwners()[244] = 2;
		MoveRules.instance.markAvailable(game, (byte) 1);
		game.makeMove(0, (short) 244, 1);
		assertEquals(GameBase.CELL_DEAD, game.getCellTypes()[244]);
		assertEquals(1, game.getCellOwners()[244]);
		assertEquals(MoveType.CAPTURE, game.getMoveHistory()[0].type);
		// The capture was move 1 of 5; four more moves end the turn.
		for (int i = 0; i < 4; i++)
			game.makeMove(0, available(game), 1);
		assertEquals(2, game.getCurrentPlayerIndex());
		assertEquals(5, game.getMovesLeft());
		assertEquals(-1, game.getLastCell());
		// player 2's cells now lie around its own base
		short cell = available(game);
		// With 15 columns, base 2 is at (11, 3).
		assertTrue(Math.abs(cell % 15 - 11) <= 1 && Math.abs(cell / 15 - 3) <= 1);
	}

	@Test
	public void passingGivesTheGameToTheOtherPlayer() {
		BlotsGame game = started();
		// Player 2 may not pass while player 1 is on turn.
		assertCode(GameException.ERROR_ILLEGAL_PARAMETER, () -> game.passTurn(2));
		game.passTurn(1);
		assertEquals(GameStatus.FINISHED, game.getStatus());
		// The player left current is the winner.
		assertEquals(2, game.getCurrentPlayerIndex());
		for (boolean available : game.getCellAvaliable())
			assertFalse(available);
		// Once the game has finished, any move fails with ILLEGAL_STATE.
		assertCode(GameException.ERROR_ILLEGAL_STATE, () -> game.makeMove(0, (short) 0, 2));
	}

	@Test
	public void shuttingTheOtherBaseInWinsEvenWithTheTurnsLastMove() {
		BlotsGame game = started();
		// Four moves leave the capture at 58 as the turn's fifth and last move.
		for (int i = 0; i < 4; i++)
			game.makeMove(0, available(game), 1);
		// player 1's clops everywhere, its dead cells in a ring two cells around base 2 with one
		// gap that player 2's clop at (13, 3) holds; inside the ring the cells are free
		byte[] types = game.getCellTypes(), owners = game.getCellOwners();
		for (int i = 0; i < types.length; i++) {
			int dx = Math.abs(i % 15 - 11), dy = Math.abs(i / 15 - 3);
			if (types[i] != GameBase.CELL_BASE) {
				types[i] = dx > 2 || dy > 2 ? GameBase.CELL_CLOP : dx == 2 || dy == 2 ? GameBase.CELL_DEAD : GameBase.CELL_EMPTY;
				owners[i] = (byte) (types[i] == GameBase.CELL_EMPTY ? 0 : 1);
			}
		}
		// Cell 58 is (13, 3), two columns from base 2, which makes it the gap in the ring.
		owners[58] = 2;
		types[58] = GameBase.CELL_CLOP;
		// Before the capture, the gap still leaves player 2 a way out.
		assertFalse(MoveRules.instance.isBlocked(game, (byte) 2));
		MoveRules.instance.markAvailable(game, (byte) 1);
		game.makeMove(0, (short) 58, 1);
		assertEquals(GameStatus.FINISHED, game.getStatus());
		// The game ends at once with player 1 current as the winner, instead of passing the turn.
		assertEquals(1, game.getCurrentPlayerIndex());
	}
}
