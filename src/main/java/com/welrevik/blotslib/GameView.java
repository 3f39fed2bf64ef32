package com.welrevik.blotslib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welrevik.blots.lib.ConnectionStatus;
import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.GameListener;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blots.lib.MoveType;
import com.welrevik.blots.lib.Player;
import com.welrevik.resources.ScaleListener;
import com.welrevik.resources.ScaleGestureHelper;

import us.gorges.my_package.TwoDScrollView;

/** A {@link View} that renders a board. */
public class GameView extends View implements ScaleListener, GameListener
{
    private GameBase game;
    private BoardView renderer;

    private int pressedCell = -1;
    private ScaleGestureHelper zoomDetector;
    private int minCellSize;
    private int maxCellSize = 0;
    private int savedCellSize = 0, savedScrollX = 0, savedScrollY = 0;
    private int startCellSize;
    private float scaleScrollX, scaleScrollY;
    private float scaleFocusX, scaleFocusY;
    private boolean zooming;
    private boolean wasDisabled = false;

    /** Instantiates a new {@link GameView}.
    *
    * @param context a {@link Context}.
    * @param attrs {@link AttributeSet}.
    */
    public GameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        zoomDetector = new ScaleGestureHelper(context, this);
        // The context must be an Activity, because the display metrics are read through its window
        // manager. Any other context fails the cast.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // This is the cap on cell size: density times 160, halved. Density 2.0 gives 160 px. Zero
        // means no cap.
        maxCellSize = (int)(metrics.density * DisplayMetrics.DENSITY_DEFAULT * 0.5f);
    }

    /** Select the {@link GameBase} to display.
    *
    * @param aGame a {@link GameBase}.
    */
    public final void setGame(GameBase aGame)
    {
        // Setting the same game again does nothing, so the listener is never registered twice.
        if(game != aGame)
        {
            if(game != null)
                game.removeListener(this);
            // Forget any size saved during an earlier game so it is not restored on this one.
            wasDisabled = false;
            game = aGame;
            // The renderer is built with the first game and reused for later ones. aGame must not
            // be null, since addListener is called on it below.
            if(renderer == null)
            {
                renderer = new BoardView(getContext(), game);
                renderer.setView(this);
            }
            else
                renderer.setGame(game);
            game.addListener(this, true);
            // The size onMeasure gives depends on the game, also one set after the first layout.
            requestLayout();
        }
    }

    /** Detach from the game and release resources. */
    public final void release()
    {
        if(game != null)
            game.removeListener(this);
        if(renderer != null)
            renderer.release();
        // After release, the next setGame builds a fresh renderer.
        renderer = null;
        game = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Without a game or renderer, and in the layout editor, the default measurement is used.
        if(isInEditMode() || game == null || renderer == null)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int size = renderer.calculateCellSize(width, height);
            // minCellSize is the size last requested through setCellSize and acts as a floor. The
            // cap is applied after it, so the cap wins when the two conflict.
            if(size < minCellSize)
                size = minCellSize;
            if(maxCellSize != 0 && size > maxCellSize)
                size = maxCellSize;
            // During a pinch, the parent scroll is moved using the focus and offsets captured in
            // onScaleBegin, scaled by new size over start size, so the board point under the focus
            // stays under it. Adding 0.5 rounds non-negative values to the nearest pixel.
            if(zooming)
            {
                float zoom = (float)size / startCellSize;
                TwoDScrollView scroller = (TwoDScrollView)getParent();
                int scrollX = (int)(scaleScrollX * zoom + 0.5 - scaleFocusX);
                int scrollY = (int)(zoom * scaleScrollY + 0.5 - scaleFocusY);
                scroller.scrollTo(scrollX, scrollY);
            }
            // The measured size is the whole board at the clamped cell size, and the parent
            // scroller pans over it.
            Point gameSize = renderer.getBoardSize(size);
            setMeasuredDimension(gameSize.x, gameSize.y); 
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = true;
        if(game != null && renderer != null)
        {
            // Touches are consumed while disabled, so nothing starts a move.
            if(!isEnabled()) // game not running
                return true;
            TwoDScrollView scroller = (TwoDScrollView)getParent();
    
            // The zoom detector gets a copy shifted by the parent's scroll offset. Cell hit
            // testing below uses the untranslated event.
            MotionEvent translated = MotionEvent.obtainNoHistory(event);
            translated.offsetLocation(-scroller.getScrollX(), -scroller.getScrollY());
            zoomDetector.onTouchEvent(translated);
            translated.recycle();
    
            switch(event.getAction() & MotionEvent.ACTION_MASK)
            {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch, so the parent scroller must not intercept the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_DOWN: // select
                // setPressed(true) clears the selection, so it must run before the selected cell
                // is set.
                setPressed(true);
                pressedCell = renderer.getCellAt((int)event.getX(), (int)event.getY());
                renderer.setSelectedCell(pressedCell);
                break;
            case MotionEvent.ACTION_CANCEL: // unselect
                setPressed(false);
                break;
            case MotionEvent.ACTION_UP: // confirm move
                // Cancel, a new turn or the end of the game clears the pressed state, which skips
                // the move.
                if(!isPressed())
                    break; // cancelled
                // The cell is read back from the renderer rather than pressedCell, because
                // onScaleBegin resets it to -1 when a pinch starts, which drops the move.
                int lastSelected = renderer.selectedCell;
                if(lastSelected >= 0)
                    game.makeMove(0, (short)lastSelected, game.getCurrentPlayerIndex());
                setPressed(false);
                break;
            default:
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public void setPressed(boolean aPressed)
    {
        // Only a real change clears the selection and ends any zoom.
        if(isPressed() != aPressed)
        {
            super.setPressed(aPressed);
            renderer.setSelectedCell(-1);
            zooming = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    public final void onRetry(int timeMs) {
    }

    @Override
    public final void onStateChanged() {
    }

    @Override
    public final void onChat(Player fromPlayer, String message) {
    }

    @Override
    public final void onStatusChanged(GameStatus status, ConnectionStatus connectionStatus)
    {
        // At game end, input is disabled, any saved size is dropped, and the floor is cleared so
        // calculateCellSize alone sets the size.
        if(status == GameStatus.FINISHED)
        {
            setEnabled(false);
            setPressed(false);
            wasDisabled = false;
            setCellSize(0);
        }
    }

    @Override
    public final void onMove(int index, Player player, int cell, MoveType type,
            int movesLeft)
    {
    }

    @Override
    public final void onTurnStarted(int index, Player player, int movesLeft)
    {
        // On a human turn, the size and scroll saved when the opponent's turn began are restored.
        if(GameStarter.isHumanPlayer(player))
        {
            setEnabled(true);
            if(wasDisabled)
            {
                setCellSize(savedCellSize);
                TwoDScrollView scroller = (TwoDScrollView)getParent();
                // Passes the offset from the current to the saved scroll position.
                scroller.a(savedScrollX - scroller.getScrollX(), savedScrollY - scroller.getScrollY());
            }
            wasDisabled = false;
        }
        else
        {
            setEnabled(false);
            // Only the first non-human turn in a row saves the user's size and scroll. Later turns
            // would otherwise overwrite them.
            if(!wasDisabled && renderer != null)
            {
                savedCellSize = renderer.getCellSize();
                TwoDScrollView scroller = (TwoDScrollView)getParent();
                savedScrollX = scroller.getScrollX();
                savedScrollY = scroller.getScrollY();
                setCellSize(0);
            }
            wasDisabled = true;
        }
        setPressed(false);
    }

    @Override
    public final boolean onScale(ScaleGestureHelper detector)
    {
        // The new size is relative to the size captured when the pinch began, not to the current
        // size.
        setCellSize((int)(startCellSize * detector.getScaleFactor()));
        return false;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureHelper detector)
    {
        // Stop previous scroll events.
        renderer.setSelectedCell(-1);

        if(renderer == null)
            return false;
        // Captures the state onMeasure needs while zooming. A cell size of 0 makes this return
        // false.
        zooming = true;
        TwoDScrollView scroller = (TwoDScrollView)getParent();
        scaleFocusX = detector.getFocusX();
        scaleFocusY = detector.getFocusY();
        scaleScrollX = scroller.getScrollX() + scaleFocusX;
        scaleScrollY = scroller.getScrollY() + scaleFocusY;
        startCellSize = renderer.getCellSize();
        return startCellSize > 0;
    }

    private boolean setCellSize(int suggestedCellSize)
    {
        // minCellSize doubles as the requested size. An unchanged request skips the relayout and
        // returns false.
        if(suggestedCellSize == minCellSize)
            return false;
        minCellSize = suggestedCellSize;
        // onMeasure applies the request, clamped to maxCellSize.
        requestLayout();
        return true;
    }

    /** Initiates a zoom operation.
    *
    * @param zoomIn If true, zoom in; otherwise zoom out.
    */
    public final void zoom(boolean zoomIn)
    {
        if(renderer == null)
            return;
        int cellSize = renderer.getCellSize();
        // Steps by 8/5 with integer division, so zooming is not exactly reversible: 41 zooms in to
        // 65, which zooms out to 40.
        if(zoomIn)
            setCellSize(cellSize * 8 / 5);
        else
            setCellSize(cellSize * 5 / 8); 
    }

    /** Returns a value indicating whether the board is large enough to be
     * be panned.
     *
     * @return True if the board can be panned.
     */
    public final boolean canPan()
    {
        if(renderer == null)
            return false;
        TwoDScrollView scroller = (TwoDScrollView)getParent();
        return scroller.a();
    }

    /** Returns a value indicating whether the board can be zoomed in.
     *
     * @return True if the board can be zoomed in.
     */
    public final boolean canZoomIn()
    {
        if(renderer == null)
            return false;
        if(maxCellSize == 0)
            return false;
        return renderer.getCellSize() < maxCellSize;
    }

    /** Shows or hides the marks of the available cells.
     *
     * @param highlighted False hides the marks.
     */
    public final void setHighlighted(boolean highlighted)
    {
        if(renderer != null)
            renderer.setHighlighted(highlighted);
    }

    /** Returns a value indicating whether the board waits for a redraw request.
     *
     * @return True if no redraw of the board is pending.
     */
    public final boolean needsInvalidate()
    {
        return renderer != null && !renderer.pending;
    }

    /** Requests a redraw of the board.
     *
     * @param delayed If true, the redraw comes after one animation frame.
     */
    public final void invalidateView(boolean delayed)
    {
        if(renderer != null)
            renderer.invalidateView(delayed);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(renderer != null)
            renderer.drawBoard(canvas);
    }
}
