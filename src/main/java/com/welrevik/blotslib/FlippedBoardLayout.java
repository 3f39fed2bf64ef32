package com.welrevik.blotslib;

import android.graphics.Point;

import com.welrevik.blots.lib.GameBase;

// board layout with the y axis flipped
final class FlippedBoardLayout extends BoardLayout {
    public FlippedBoardLayout(GameBase game) {
        super(game);
    }

    /**
     * Converts coordinates to cell index
     */
    @Override
    public final int toIndex(int x, int y) {
        // Row 0 is at the bottom. With countX 4 and countY 3, (1,0) maps to (3-0-1)*4+1 = 9.
        return (countY - y - 1) * countX + x;
    }

    /**
     * converts cell index to x-y coordinates
     */
    @Override
    public final Point toPoint(int cell) {
        // Inverse of toIndex: cell 9 with countX 4 and countY 3 gives (9%4, 3-2-1) = (1,0).
        return new Point(cell % countX, countY - (cell / countX) - 1);
    }
}
