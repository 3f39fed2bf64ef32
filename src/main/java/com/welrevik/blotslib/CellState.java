/*
 * Holds one non-empty cell's owner, type and drawable, which BoardView caches between redraws.
 */
package com.welrevik.blotslib;

import com.welrevik.resources.FramePlayer;

final class CellState {
    FramePlayer drawable;
    int type;
    int owner;

    private BoardView board;

    CellState(BoardView bwidget) { this.board = bwidget; }
}
