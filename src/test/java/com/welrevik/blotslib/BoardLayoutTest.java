/*
 * Checks the four BoardLayout variants on a 6 by 8 board. Each must send every cell to a point
 * inside the grid and back to the same cell, and each puts a different corner cell at (0, 0).
 * createLayout is checked to turn the board only for a lone human in the second seat.
 */
package com.welrevik.blotslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.welrevik.blots.lib.BlotsGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardLayoutTest {
	private static BlotsGame game(String first, String second) {
		BlotsGame game = new BlotsGame("g", 48, 5); // 6 x 8
		game.join(first);
		game.join(second);
		return game;
	}

	@Test
	public void eachLayoutMapsEveryCellToAPointAndBack() {
		BlotsGame game = game("human:0", "human:1");
		BoardLayout[] layouts = { new GridIndexer(game), new FlippedGrid(game), new FlippedBoardLayout(game),
				new ReversedBoardLayout(game) };
		// These are the corners of a 6 by 8 board: 0 at the start, 47 at the end, 42 (7 × 6)
		// starting the last row, and 5 ending the first row.
		int[] cellAtOrigin = { 0, 47, 42, 5 };
		for (int k = 0; k < layouts.length; k++) {
			assertEquals(cellAtOrigin[k], layouts[k].toIndex(0, 0));
			for (int cell = 0; cell < 48; cell++) {
				Point p = layouts[k].toPoint(cell);
				assertTrue(p.x >= 0 && p.x < 6 && p.y >= 0 && p.y < 8);
				// This round trip makes toIndex undo toPoint for every cell, not just the corners.
				assertEquals(cell, layouts[k].toIndex(p.x, p.y));
			}
		}
	}

	@Test
	public void aLoneHumanInTheSecondSeatSeesTheBoardTurned() {
		assertTrue(BoardLayout.createLayout(game("cpuai:2:0", "human:1")) instanceof FlippedGrid);
		assertTrue(BoardLayout.createLayout(game("human:0", "cpuai:2:1")) instanceof GridIndexer);
		// With two humans no one is favoured, and the plain grid is used.
		assertTrue(BoardLayout.createLayout(game("human:0", "human:1")) instanceof GridIndexer);
	}
}
