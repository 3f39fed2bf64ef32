package com.welrevik.blotslib;

import com.welrevik.blots.lib.BlotsGame;
import com.welrevik.blots.lib.Move;
import com.welrevik.blots.lib.MoveRules;

/** Game whose recent-move display can be replaced by a fixed list of cells. */
public final class GudedGame extends BlotsGame {
    private Move[] cells;
    private boolean pendingMove = false;

    /**
     * Joins two players named "1" and "2".
     */
    public GudedGame() {
        super("GudedGame", 192, 5);
        join("1");
        join("2");
    }

    /**
     * Marks the available cells of the given player. pendingMove makes the next makeMove call this
     * again with that move's player.
     */
    public final void markAvailable(int player) {
        MoveRules.instance.markAvailable(this, (byte) player);
        pendingMove = true;
        listeners.onTurnStarted(getMoveIndex(), getCurrentPlayer(), getMovesLeft());
    }

    /**
     * Makes the given player current, marks its available cells and announces its turn.
     */
    public final void setCurrentPlayer(int player) {
        currentPlayer = player;
        MoveRules.instance.markAvailable(this, (byte) player);
        listeners.onTurnStarted(getMoveIndex(), getCurrentPlayer(), getMovesLeft());
    }

    /**
     * Every entry becomes a Move with only its cell set. This list stands in for the move history
     * until the next move.
     */
    public final void loadCells(short[] table) {
        cells = new Move[table.length];

        for (int i = 0; i < table.length; ++i) {
            Move item = new Move();
            item.cell = table[i];
            cells[i] = item;
        }
    }

    // overridden to get cells from our table
    @Override
    public final Move[] getMoveHistory() {
        if (cells != null)
            return this.cells;
        else
            return super.getMoveHistory();
    }

    @Override
    public final void makeMove(int moveIndex, short cell, int player) {
        if (pendingMove) {
            markAvailable(player);
            pendingMove = false;
        }
        // Dropping the table lets the game's own history show after any move.
        cells = null;
        super.makeMove(moveIndex, cell, player);
    }
}
