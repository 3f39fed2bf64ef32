/*
 * Checks FloodMoveRules on one board: which cells markAvailable marks for a player and counts, and
 * when isBlocked reports a base walled in. Both tests write cell types and owners straight into
 * the game's arrays through put, so the rules see the change without any move being made.
 */
package com.welrevik.blots.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FloodMoveRulesTest {
	private final FloodMoveRules rules = new FloodMoveRules();
	// 15 x 20 board, base 1 at (3, 16) = 243
	private final BlotsGame game = new BlotsGame("g", 300, 5);
	/**
	 * The tests rely on writes to these two arrays reaching the rules, because put edits nothing
	 * else.
	 */
	private final byte[] types = game.getCellTypes(), owners = game.getCellOwners();

	private void put(int cell, byte type, int owner) {
		types[cell] = type;
		owners[cell] = (byte) owner;
	}

	@Test
	public void cellsAreReachedFromTheBaseThroughOwnCells() {
		// On an empty board the count is the eight neighbours of base 243: 227-229, 242, 244 and
		// 257-259. The base itself is not counted.
		assertEquals(8, rules.markAvailable(game, (byte) 1));
		put(244, GameBase.CELL_CLOP, 1); // (4, 16) carries the reach one column on
		put(245, GameBase.CELL_DEAD, 2); // (5, 16) a dead cell is never taken
		put(230, GameBase.CELL_CLOP, 2); // (5, 15) a clop of the other player is
		// The own clop at 244 drops out, which leaves 7 cells. Reaching on through 244 adds 230
		// and 260. The dead 245 stays out, so the count is 9.
		assertEquals(9, rules.markAvailable(game, (byte) 1));
		boolean[] available = game.getCellAvaliable();
		assertTrue(available[230] && available[260] && available[242]);
		assertFalse(available[244] || available[245] || available[246] || available[243]);
		// 230 was marked on the previous call and is cleared here, so each call resets the earlier
		// marks.
		assertEquals(1, rules.markAvailable(game, (byte) 0));
		assertFalse(available[230]);
	}

	@Test
	public void onlyAWallOfDeadCellsBlocksABase() {
		assertFalse(rules.isBlocked(game, (byte) 1));
		// dy steps -15, 0 and 15 (one row), and dx steps -1..1. Skipping (0, 0) leaves the eight
		// neighbours of 243.
		for (int dy = -15; dy <= 15; dy += 15)
			for (int dx = -1; dx <= 1; dx++)
				if (dx != 0 || dy != 0)
					put(243 + dy + dx, GameBase.CELL_DEAD, 2);
		assertTrue(rules.isBlocked(game, (byte) 1));
		assertFalse(rules.isBlocked(game, (byte) 2));
		// Replacing one dead neighbour with a live cell, even one owned by the other player,
		// unblocks the base.
		put(244, GameBase.CELL_CLOP, 2);
		assertFalse(rules.isBlocked(game, (byte) 1));
		BlotsGameTest.assertCode(GameException.ERROR_ILLEGAL_FIELD, () -> rules.isBlocked(game, (byte) 3));
	}
}
