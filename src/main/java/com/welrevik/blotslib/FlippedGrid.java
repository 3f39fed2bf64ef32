/*
 * Maps between cell indices and board coordinates with both axes mirrored, so index 0 is cell
 * (countX-1, countY-1) and the last index is cell (0, 0).
 */
package com.welrevik.blotslib;

import android.graphics.Point;

import com.welrevik.blots.lib.GameBase;

final class FlippedGrid extends BoardLayout
{
    public FlippedGrid(GameBase aGame)
    {
        super(aGame);
    }

    @Override
    public final int toIndex(int x, int y)
    {
        return countX - x - 1 + (countY - y - 1) * countX;
    }

    @Override
    public final Point toPoint(int pos)
    {
        int flippedX = countX - (pos % countX) - 1;
        int flippedY = countY - (pos / countX) - 1;
        return new Point(flippedX, flippedY);
    }
}
