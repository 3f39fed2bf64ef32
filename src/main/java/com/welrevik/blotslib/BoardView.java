/*
 * Draws a game board on an Android canvas and keeps it in step with the GameBase it listens to.
 * The constructor loads every drawable from the skin's image list and attaches to the game. Game
 * events refresh the per-cell cache in cellViews and cellMarks and post a redraw to the attached
 * View. drawBoard paints the background, grid, pieces and marks, then the 3x3 pieces last, and
 * asks for another frame while any animation reports it is unfinished. Cell geometry depends on
 * cellSize, which only getBoardSize sets, so getCellAt returns -1 until that has been called.
 */
package com.welrevik.blotslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.welrevik.blots.lib.ConnectionStatus;
import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.GameListener;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blots.lib.Move;
import com.welrevik.blots.lib.MoveType;
import com.welrevik.blots.lib.Player;
import com.welrevik.resources.AnimBmpLoader;
import com.welrevik.resources.FramePlayer;

import java.util.ArrayList;

public final class BoardView implements GameListener {
    /**
     * Index of the tapped cell, or -1 for none; drawBoard marks it only when it lies in
     * 0..cellCount-1.
     */
    int selectedCell;

    public BoardView(Context ctx, GameBase data) {
        cellInset = 0;
        boardMargin = 2;
        cellSize = 0;
        cellRect = new Rect();

        selectedCell = -1;

        PlayerSettings settings = GameApp.getSettingsOf(ctx);
        imageLibrary = new AnimBmpLoader(GameApp.getSkinManager(ctx), settings.animationEnabled);
        this.imageLibrary.loadXml("game_images.xml");
        this.backgroundDrawable = this.imageLibrary.getAnimation("background");
        this.linePaint = new Paint();
        this.linePaint.setColor(this.imageLibrary.getColor("line_color"));
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.recentMoveDrawable = this.imageLibrary.getAnimation("recent_moves");
        this.availableMark = this.imageLibrary.getAnimation("mark_touch_available");
        this.unavailableMark = this.imageLibrary.getAnimation("mark_touch_unavailable");
        this.undoMark = this.imageLibrary.getAnimation("mark_undo");
        // Registers as listener and builds the layout; cellViews stays null, so the first
        // drawBoard builds the cell cache.
        setGame(data);
    }

    public final void setView(View view) {
        this.view = view;
    }

    public final void release() {
        // Unregistering first stops game events from rebuilding cells during teardown; with game
        // null, later drawBoard calls draw nothing and getCellAt returns -1.
        if (game != null) {
            game.removeListener(this);
        }
        game = null;
        view = null;
        cellMarks = null;
        availableMark = null;
        unavailableMark = null;
        recentMoveDrawable = null;
        backgroundDrawable = null;
        cellViews = null;
        imageLibrary.clear();
        imageLibrary = null;
    }

    /** set a new game to be displayed */
    public final void setGame(GameBase data) {
        // The previous game must drop this listener, or its events would keep refreshing this
        // view.
        if (game != null) {
            game.removeListener(this);
        }
        game = data;
        layout = BoardLayout.createLayout(game);
        // Clearing the cache makes the next drawBoard rebuild it for the new game's cells.
        cellViews = null;
        game.addListener(this, false);
    }

    /** draws board and all pieces on the given canvas */
    public final void drawBoard(Canvas canvas) {
        // Read once, since release can set game to null between calls.
        GameBase currentGame = game;
        if (currentGame != null) {
            // time in seconds is needed for drawing
            double timeInSeconds = SystemClock.uptimeMillis() / 1000.0;
            if (cellViews == null) {
                rebuildCells();
            }
            int cellCountX = currentGame.getCountX();
            int cellCountY = currentGame.getCountY();
            // Matches getBoardSize: with cellSize 40, 8 columns and margin 2 the width is 320 + 4
            // + 1 = 325, which leaves one pixel for the last grid line at x = 322.
            int boardWidth = cellSize * cellCountX + 2 * boardMargin + 1;
            int boardHeight = cellSize * cellCountY + 2 * boardMargin + 1;
            // Each FramePlayer.draw result is true while its animation needs more frames; any true
            // result schedules a delayed redraw at the end.
            boolean repaintNeeded = false;
            FramePlayer background = backgroundDrawable;
            if (background != null) {
                Rect rect = new Rect(0, 0, boardWidth, boardHeight);
                if (background.draw(timeInSeconds, canvas, rect, fillPaint))
                    repaintNeeded = true;
            }

            // draw vertical lines
            int x = boardMargin;
            for (int i = 0; i <= cellCountX; ++i) {
                canvas.drawLine(x, 0, x, boardHeight, linePaint);
                x += cellSize;
            }
            // draw horizontal lines
            int y = boardMargin;
            for (int i = 0; i <= cellCountY; ++i) {
                canvas.drawLine(0, y, boardWidth, y, linePaint);
                y += cellSize;
            }
            boolean[] availableCells = null;
            // Available-cell marks are shown only while the game is ready to play; otherwise
            // availableCells stays null and no cell counts as available.
            if (currentGame.isReadyToPlay())
                availableCells = currentGame.getCellAvaliable();
            // A size change in the game's availability array means the cache is stale, so it is
            // rebuilt before being indexed by cell.
            if (availableCells != null && availableCells.length != cellViews.length)
                rebuildCells();

            int cellCount = cellViews.length;

            // Indexes of CELL_BASE pieces, which span 3x3 cells and are skipped in this loop so
            // they can be drawn over everything else.
            ArrayList<Integer> hugeBlotPos = new ArrayList<Integer>();
            for (int i = 0; i < cellCount; ++i) {
                // Filled lazily; cellRect(i) returns the shared field Rect, so this value is valid
                // only until the next cellRect call.
                Rect cellRect = null;
                if (cellViews[i] != null) {
                    // huge blots cover 3x3 cells and are drawn after everything else
                    if (cellViews[i].type == GameBase.CELL_BASE) {
                        hugeBlotPos.add(i);
                        continue;
                    }
                    cellRect = cellRect(i);
                    if (cellViews[i].drawable.draw(timeInSeconds, canvas, cellRect, fillPaint))
                        repaintNeeded = true;
                }
                if (highlighted && availableCells != null && availableCells[i]) {
                    // A mark is created once and kept across frames so its animation keeps
                    // running; it is cleared when highlighting is off or the cell is no longer
                    // available.
                    if (cellMarks[i] == null)
                        cellMarks[i] = imageLibrary.getAnimation("mark_available");
                } else {
                    cellMarks[i] = null;
                }
                FramePlayer localMark = cellMarks[i];
                if (localMark != null) {
                    if (cellRect == null)
                        cellRect = cellRect(i);
                    if (localMark.draw(timeInSeconds, canvas, cellRect, fillPaint))
                        repaintNeeded = true;
                }
            }

            FramePlayer recentDrawable = this.recentMoveDrawable;
            if (recentDrawable != null) {
                // Each history move whose cell index lies inside the board gets the recent-move
                // drawable; null entries and out-of-range cells are skipped.
                Move[] recentCells = currentGame.getMoveHistory();
                if (recentCells != null) {
                    for (Move recentCell : recentCells) {
                        if (recentCell != null) {
                            int value = recentCell.cell;
                            if (value >= 0 && value < cellCount) {
                                Rect rect = cellRect(recentCell.cell);
                                if (recentDrawable.draw(timeInSeconds, canvas, rect, fillPaint))
                                    repaintNeeded = true;
                            }
                        }
                    }
                }
            }
            int nLastCell = currentGame.getLastCell();
            // A non-negative last cell gets the undo mark.
            if (nLastCell >= 0 && undoMark != null) {
                Rect rect = cellRect(nLastCell);
                if (undoMark.draw(timeInSeconds, canvas, rect, fillPaint))
                    repaintNeeded = true;
            }

            if (availableMark != null && unavailableMark != null && selectedCell >= 0 &&
                    selectedCell < cellCount) {
                Rect r = cellRect(selectedCell);
                // The selected cell shows the available mark only if it is currently available;
                // while the game is not ready, every selection shows the unavailable mark.
                if (availableCells != null && availableCells[selectedCell]) {
                    if (availableMark.draw(timeInSeconds, canvas, r, fillPaint))
                        repaintNeeded = true;
                } else {
                    if (unavailableMark.draw(timeInSeconds, canvas, r, fillPaint))
                        repaintNeeded = true;
                }
            }

            // draw the huge blots over everything!
            for (int i : hugeBlotPos) {
                if (i < 0)
                    i = 0;
                int cellSize = getCellSize();
                int x0 = boardMargin;
                int y0 = boardMargin;
                Point point = this.layout.toPoint(i);
                // The stored cell is the centre of the 3x3 piece, so the rect starts one cell up
                // and left: centre (4,5) with cellSize 40 and margin 2 gives x0 = 122, y0 = 162
                // and a 120-pixel square.
                x0 += (point.x - 1) * cellSize;
                y0 += (point.y - 1) * cellSize;
                Rect r = new Rect(x0 + cellInset, y0 + cellInset,
                        x0 + cellSize * 3 + cellInset, y0 + cellSize * 3 + cellInset);
                if (cellViews[i].drawable.draw(timeInSeconds, canvas, r, fillPaint))
                    repaintNeeded = true;
            }

            // Cleared after drawing so the next invalidateView call may post a new request.
            pending = false;
            if (repaintNeeded) {
                invalidateView(true);// request the next animation frame
            }
        }
    }

    /** checks cells array state */
    private void rebuildCells() {
        // Entries whose owner and type are unchanged are kept, so their animations continue. Other
        // entries get a new CellState whose drawable is looked up by name; owner 1 and type 2 give
        // "p1_t2". Empty cells become null, and both arrays are reallocated only when the cell
        // count changes.
        byte[] owners = game.getCellOwners();
        byte[] types = game.getCellTypes();
        int cellCount = game.getCountTotal();
        if (cellViews == null || cellCount != cellViews.length) {
            cellViews = new CellState[cellCount];
        }
        if (cellMarks == null || cellCount != cellMarks.length) {
            cellMarks = new FramePlayer[cellCount];
        }

        for (int i = 0; i < cellCount; ++i) {
            byte type = types[i];
            byte owner = owners[i];
            if (type == GameBase.CELL_EMPTY)
                cellViews[i] = null;
            else {
                if (cellViews[i] == null || cellViews[i].owner != owner || cellViews[i].type != type) {
                    String name = String.format("p%d_t%d", owner, type);
                    cellViews[i] = new CellState(this);
                    cellViews[i].owner = owner;
                    cellViews[i].type = type;
                    cellViews[i].drawable = imageLibrary.getAnimation(name);
                }
            }
        }
    }

    /** computes the screen rect of the cell with the given index */
    private final Rect cellRect(int sourceCellIndex) {
        // Negative indexes are treated as cell 0. The result is the shared cellRect field,
        // overwritten by every call. Example: margin 2, cellSize 40, inset 0 and point (3,1) give
        // left 122, top 42, right 162, bottom 82.
        int cellIndex;
        if (sourceCellIndex < 0)
            cellIndex = 0;
        else
            cellIndex = sourceCellIndex;
        int x0 = boardMargin;
        int y0 = boardMargin;
        final int cellSize = this.cellSize;
        Point point = layout.toPoint(cellIndex);
        x0 += point.x * cellSize;
        y0 += point.y * cellSize;
        cellRect.left = x0 + cellInset;
        cellRect.top = y0 + cellInset;
        cellRect.right = x0 + cellSize + cellInset;
        cellRect.bottom = y0 + cellSize + cellInset;
        return this.cellRect;
    }

    /**
     * Retry, chat and state events are ignored here.
     */
    @Override
    public void onRetry(int timeMs) {}

    @Override
    public void onChat(Player player, String message) {}

    @Override
    public void onStateChanged() {}

    @Override
    public void onStatusChanged(GameStatus newStatus, ConnectionStatus connectionStatus) {
        // The layout is recreated from the game when it becomes INPROGRESS or FINISHED; every
        // status change refreshes the cell cache and requests a redraw.
        if (game != null &&
                (newStatus == GameStatus.INPROGRESS || newStatus == GameStatus.FINISHED))
        {
            layout = BoardLayout.createLayout(game);
        }
        rebuildCells();
        this.invalidateView(false);
    }

    @Override
    public void onTurnStarted(int moveIndex, Player player, int movesLeft) {
        // Turn starts and moves both refresh the cell cache from the game's current owners and
        // types before an immediate redraw.
        rebuildCells();
        this.invalidateView(false);
    }

    @Override
    public void onMove(int moveIndex, Player player, int cellIndex, MoveType moveType, int movesLeft) {
        rebuildCells();
        this.invalidateView(false);
    }

    /**
     * requests a redraw of the view, once per pending draw,
     * delayed when animating
     */
    final void invalidateView(boolean delayed) {
        // pending allows one outstanding request: further calls are ignored until drawBoard clears
        // it. Animation frames use the 33 ms delay, while event-driven redraws post at once.
        // Nothing happens until setView has supplied a view.
        View sourceView = this.view;
        if (sourceView != null && !pending) {
            pending = true;
            if (delayed) {
                sourceView.postInvalidateDelayed(33); // ~30 times per second
            } else {
                sourceView.postInvalidate();
            }
        }
    }

    /** shows or hides the marks of the available cells */
    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidateView(false);
    }

    /** width in pixels of every game cell */
    public final int getCellSize() {
        return cellSize;
    }

    /** sets selected cell to change its look to tapped outline **/
    public final void setSelectedCell(int cellIndex) {
        // Redraws only when the selection actually changes; -1 clears it.
        if (cellIndex != selectedCell) {
            selectedCell = cellIndex;
            invalidateView(false);
        }
    }

    /** calculate cell size to fit into rectangle of given size **/
    public final int calculateCellSize(int areaWidth, int areaHeight) {
        final GameBase currentGame = game;
        int cellCountX = currentGame.getCountX();
        int cellCountY = currentGame.getCountY();
        // Largest whole cell size that fits both directions: a 330x500 area with margin 2 and an
        // 8x10 board gives min(326/8, 496/10) = min(40, 49) = 40.
        return Math.min((areaWidth - 2 * boardMargin) / cellCountX, (areaHeight - 2 * boardMargin) / cellCountY);
    }

    /** returns board screen size *with* margins in pixels **/
    public final Point getBoardSize(int cellSizePx) {
        // Besides returning the size, this stores cellSize, which drawBoard, cellRect and
        // getCellAt all use.
        cellSize = cellSizePx;
        int horizontalCells = game.getCountX();
        int verticalCells = game.getCountY();
        return new Point(2*boardMargin + horizontalCells*cellSizePx + 1, 2*boardMargin + verticalCells*cellSizePx + 1);
    }

    /**
     * calculates cell index, by absolute point.
     * @return index of cell at a point, or -1 if there no cell there
     */
    public final int getCellAt(int x, int y) {
        // cellSize 0 means getBoardSize has not run yet; the check also guards the divisions
        // below.
        if (cellSize == 0 || game == null)
            return -1;
        int cellCountX = game.getCountX();
        int cellCountY = game.getCountY();

        // Points in the margin, or past the last row or column, return -1. Example: margin 2,
        // cellSize 40 and point (85,130) give column 83/40 = 2 and row 128/40 = 3, which are
        // mapped through the layout.
        if (x >= boardMargin && y >= boardMargin) {
            int j = (x - boardMargin) / cellSize;
            if (j < cellCountX) {
                int i = (y - boardMargin) / cellSize;
                if (i < cellCountY)
                    return layout.toIndex(j, i);
            }
        }
        return -1;
    }

    // offset of a cell's picture inside its grid square, and the board margin in pixels
    private final int cellInset, boardMargin;
    private Paint linePaint;
    private int cellSize;
    private GameBase game;
    private View view;
    private CellState[] cellViews;
    private FramePlayer backgroundDrawable;
    private FramePlayer unavailableMark;
    private FramePlayer availableMark;
    private FramePlayer recentMoveDrawable;
    /**
     * Single Rect that cellRect refills and returns on every call.
     */
    private Rect cellRect;
    private BoardLayout layout;
    /**
     * Per-cell availability marks, the same length as cellViews; null where no mark is shown.
     */
    private FramePlayer[] cellMarks;

    private FramePlayer undoMark;

    private Paint fillPaint;

    private AnimBmpLoader imageLibrary;

    /**
     * True from posting an invalidate until the next drawBoard finishes.
     */
    boolean pending = false;

    // false hides the marks of the available cells
    private boolean highlighted = true;
}
