package com.welrevik.blotslib;

import android.graphics.Point;

import com.welrevik.blots.lib.GameBase;

/**
 * Maps between cell coordinates and a flat row-major index.
 */
final class GridIndexer extends BoardLayout {
    public GridIndexer(final GameBase gameBase) { super(gameBase); }

    /** Row-major index of the cell at (x, y). */
    @Override
    public final int toIndex(int x, int y) { return y * countX + x; }

    /** Cell coordinates of a row-major index. */
    @Override
    public final Point toPoint(int cellIndex) {
        // Inverse of toIndex when 0 <= x < countX. With countX = 7, index 17 gives (3, 2), and (3,
        // 2) gives 17.
        return new Point(cellIndex % countX, cellIndex / countX);
    }
}
