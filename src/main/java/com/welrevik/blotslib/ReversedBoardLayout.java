/*
 * Mirrors columns from left to right while keeping rows in order.
 */
package com.welrevik.blotslib;

import android.graphics.Point;

import com.welrevik.blots.lib.GameBase;

//Reversed cell positions
final class ReversedBoardLayout extends BoardLayout {

	public ReversedBoardLayout(GameBase game) {
		super(game);
	}

	@Override
	public final int toIndex(int x, int y) {
		// For example, with countX 5, point (0, 1) maps to 4 + 5 = 9, and toPoint(9) gives back x
		// = 5 - 4 - 1 = 0 and y = 1.
		return (countX - x - 1) + countX * y;
	}

	@Override
	public final Point toPoint(int cellIndex) {
		int x = countX - cellIndex % countX - 1;
		int y = cellIndex / countX;
		return new Point(x, y);
	}
}
