/*
 * Drives GameActivity under Robolectric the way a user would. The tests start games from the
 * new-game menu, tap cells on the board view and let the main looper run the phone's turn. They
 * also give up, resume a saved game, and zoom with pinches and the options menu. The game is read
 * through activity.game, so each step can check board arrays and turn state. GameStarter keeps a
 * current game across activities, so it is cleared before every test.
 */
package com.welrevik.blotslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.GameStatus;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Before
    public void noGameYet() {
        // Without this, a game left by an earlier test would carry over as the current one.
        GameStarter.clearCurrentGame();
    }

    /** Opens the game screen as the new game menu's item at this position does. */
    private static ActivityController<GameActivity> startFromMenu(int position) {
        NewGameMenuActivity menu = Robolectric.buildActivity(NewGameMenuActivity.class).setup().get();
        shadowOf((ListView) menu.findViewById(R.id.gameTypeList)).performItemClick(position);
        // The list click only starts GameActivity. Its intent is taken here and built with setup
        // so the screen runs through its full start lifecycle. Position 0 plays against the phone
        // and 1 is two players on one phone.
        return Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    public static void tap(GameActivity activity, int cell) {
        GameView view = activity.gameView;
        // Cell size is (width - 5) / countX, with cells drawn from an offset of 2. For example,
        // width 305 and 15 columns give size 20, and point (3, 16) is tapped at x = 2 + 60 + 10 =
        // 72, y = 2 + 320 + 10 = 332.
        int size = (view.getWidth() - 5) / activity.game.getCountX();
        // The layout is made the same way the screen makes it, so taps follow a turned board too.
        Point p = BoardLayout.createLayout(activity.game).toPoint(cell);
        float x = 2 + p.x * size + size / 2, y = 2 + p.y * size + size / 2;
        // Down and up at the same spot make a tap with no drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the first available cell and returns it. */
    private static int tapAvailable(GameActivity activity) {
        boolean[] available = activity.game.getCellAvaliable();
        int cell = 0;
        // There is no bound check, so this relies on at least one cell being marked available.
        while (!available[cell])
            cell++;
        tap(activity, cell);
        return cell;
    }

    private static int count(GameBase game, int owner) {
        int n = 0;
        for (int i = 0; i < game.getCountTotal(); i++)
            if (game.getCellTypes()[i] != GameBase.CELL_BASE && game.getCellOwners()[i] == owner)
                n++;
        return n;
    }

    @Test
    public void againstThePhoneBothSidesMoveAndGivingUpEndsWithPlayAgain() {
        GameActivity activity = startFromMenu(0).get();
        GameBase game = activity.game;
        // Starting a game raises the rate.started counter to 1.
        assertEquals(1, GameApp.getSettingsOf(activity).getRateStarted());
        assertEquals(1, game.getCurrentPlayerIndex());
        int turn = game.getTurnsPerPlayer();
        int cell = tapAvailable(activity);
        assertEquals(GameBase.CELL_CLOP, game.getCellTypes()[cell]);
        tap(activity, cell); // tapping the last move again takes it back
        assertEquals(GameBase.CELL_EMPTY, game.getCellTypes()[cell]);
        // Taking a move back returns it to the turn, so the full count is left again.
        assertEquals(turn, game.getMovesLeft());
        for (int i = 0; i < turn; i++)
            tapAvailable(activity);
        assertEquals(2, game.getCurrentPlayerIndex());
        // After a full turn, play passes to the phone and the board ignores touches until it is
        // done.
        assertFalse(activity.gameView.isEnabled());
        // Ten seconds of looper time is enough for the phone's delayed moves to finish its turn
        // and hand back to player 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, game.getCurrentPlayerIndex());
        assertEquals(turn, count(game, 1));
        // Each side has placed exactly one turn's worth of cells.
        assertEquals(turn, count(game, 2));

        activity.findViewById(R.id.btnGiveUp).performClick();
        assertEquals(GameStatus.FINISHED, game.getStatus());
        // Giving up finishes the game and records one loss.
        assertEquals(1, GameApp.getSettingsOf(activity).preferences.getInt("rate.lose", 0));
        // The game-over screen is started for a result. Its intent is reused to build that screen
        // and, later, to hand the result back.
        Intent result = shadowOf(activity).getNextStartedActivityForResult().intent;
        GameOverActivity over = Robolectric.buildActivity(GameOverActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView winner = (TextView) over.findViewById(R.id.textWinner);
        // The phone player won, since the human gave up.
        assertEquals(over.getString(R.string.game_winner, GameApp.getSettingsOf(over).phonePlayerName), winner.getText().toString());
        assertTrue(over.findViewById(R.id.btnViewField).isShown());
        over.findViewById(R.id.btnPlayAgain).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(over).getResultCode());

        // RESULT_OK asks the game screen for a new game against the same opponent. It opens that
        // game by id and finishes the old screen.
        shadowOf(activity).receiveResult(result, Activity.RESULT_OK, null);
        GameBase next = GameStarter.findGameById(null);
        assertNotEquals(game, next);
        assertEquals(GameStatus.INPROGRESS, next.getStatus());
        assertEquals(game.getPlayer(2).getName(), next.getPlayer(2).getName());
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getId(), shown.getStringExtra("GameActivity.Stored.Game.ID"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoPlayersTakeTurnsOnOnePhone() {
        GameActivity activity = startFromMenu(1).get();
        GameBase game = activity.game;
        for (int player = 1; player <= 2; player++) {
            for (int i = 0; i < game.getTurnsPerPlayer(); i++)
                tapAvailable(activity);
            // After player p's turn the current player is 3 - p: 1 goes to 2, and 2 goes back to
            // 1.
            assertEquals(3 - player, game.getCurrentPlayerIndex());
            // With two humans the board stays enabled between turns. A toast names whose turn it
            // is.
            assertTrue(activity.gameView.isEnabled());
            TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
            assertEquals(activity.getString(R.string.turn_of, game.getCurrentPlayer().getData()), text.getText().toString());
        }
        assertEquals(game.getTurnsPerPlayer(), count(game, 2));
    }

    @Test
    public void leavingSavesTheGameAndTheMenuResumesIt() {
        ActivityController<GameActivity> controller = startFromMenu(0);
        GameActivity activity = controller.get();
        for (int i = 0; i < 3; i++)
            tapAvailable(activity);
        byte[] types = activity.game.getCellTypes().clone();
        // Leaving runs the full stop lifecycle. Clearing the current game afterwards means the
        // resumed board can only come from what leaving saved.
        controller.pause().stop().destroy();
        GameStarter.clearCurrentGame();

        PlayerSettings settings = GameApp.getSettingsOf(activity);
        // A stored skin name keeps the menu from sending the user to the skin selector.
        settings.preferences.edit().putString("skin_name", "default").commit();
        settings.loadPreferences();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        View resume = menu.findViewById(R.id.btnResume);
        assertTrue(resume.isEnabled());
        resume.performClick();
        GameActivity resumed = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertArrayEquals(types, resumed.game.getCellTypes());
        // The three moves made before leaving still count against the turn.
        assertEquals(resumed.game.getTurnsPerPlayer() - 3, resumed.game.getMovesLeft());
        tapAvailable(resumed);
        assertEquals(resumed.game.getTurnsPerPlayer() - 4, resumed.game.getMovesLeft());
    }

    @Test
    public void aGameThatIsGoneShowsTheErrorWhoseOkLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class,
                intent.putExtra("GameActivity.Stored.Game.ID", "local:gone")).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Game not found"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK click is posted, so the looper must run before the screen reports finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Hands the screen a touch of the given pointers, at screen pixels x, y each. */
    private static void touch(Activity activity, int action, float... xy) {
        // xy holds x, y pairs, one per pointer, and pointers get ids 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
        }
        // The event is sent to the decor view so it reaches the scroller and board as a real touch
        // would.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
        // Idling applies posted layout and scroll changes before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinchingZoomsAroundTheFingersAndOneFingerNearTheEdgeDoesNot() {
        GameActivity activity = startFromMenu(1).get();
        View board = activity.gameView;
        View scroller = (View) board.getParent();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Item 1 zooms in first, which makes the board wider than its scroller and leaves it room
        // to scroll both ways.
        activity.onOptionsItemSelected(menu.findItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        scroller.getLocationOnScreen(at);
        int countX = activity.game.getCountX(), before = (board.getWidth() - 5) / countX;
        // (x, y) is a screen point 60 by 40 px into the scroller. (boardX, boardY) is the same
        // point in board pixels.
        float x = at[0] + 60, y = at[1] + 40, boardX = scroller.getScrollX() + 60, boardY = scroller.getScrollY() + 40;
        // the second finger lands near the top of the board, but not near the screen's edge
        touch(activity, MotionEvent.ACTION_DOWN, x - 20, y + 20);
        // ACTION_POINTER_DOWN carries the pointer index, here 1, in the action's upper bits.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 20, y + 20, x + 20, y - 20);
        // The fingers go from 40 px apart on each axis (about 56.6 px) to 60 px (about 84.9 px), a
        // ratio of 1.5, hence the check for more than 1.4.
        touch(activity, MotionEvent.ACTION_MOVE, x - 30, y + 30, x + 30, y - 30);
        float zoom = (float) ((board.getWidth() - 5) / countX) / before;
        assertTrue(zoom > 1.4f);
        // The board point under the fingers' midpoint stays under it: its old board offset times
        // the zoom equals the new scroll plus the same 60 or 40, within 2 px.
        assertEquals(boardX * zoom, scroller.getScrollX() + 60, 2);
        assertEquals(boardY * zoom, scroller.getScrollY() + 40, 2);
        touch(activity, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 30, y + 30, x + 30, y - 30);
        touch(activity, MotionEvent.ACTION_UP, x - 30, y + 30);

        // edge is 2 px from the screen's right edge.
        int width = board.getWidth(), edge = activity.getResources().getDisplayMetrics().widthPixels - 2;
        touch(activity, MotionEvent.ACTION_DOWN, x, y + 100);
        // A second finger lands at the edge and lifts before anything moves. The one-finger drag
        // after it must leave the board's width unchanged.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y + 100, edge, y + 100);
        touch(activity, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y + 100, edge, y + 100);
        touch(activity, MotionEvent.ACTION_MOVE, x + 30, y + 100);
        touch(activity, MotionEvent.ACTION_MOVE, x + 60, y + 100);
        touch(activity, MotionEvent.ACTION_UP, x + 60, y + 100);
        assertEquals(width, board.getWidth());
    }

    @Test
    public void theMenuZoomsTheBoardInAndOut() {
        GameActivity activity = startFromMenu(1).get();
        View board = activity.gameView;
        View scroller = (View) board.getParent();
        int width = board.getWidth();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // At the starting size only zoom in (item 1) is enabled. Zoom out (item 2) becomes enabled
        // once zoomed in.
        assertTrue(menu.findItem(1).isEnabled());
        assertFalse(menu.findItem(2).isEnabled());
        activity.onOptionsItemSelected(menu.findItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(board.getWidth() > scroller.getWidth());
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(2).isEnabled());
        activity.onOptionsItemSelected(menu.findItem(2));
        shadowOf(Looper.getMainLooper()).idle();
        // Zooming out returns the width to its start, with 1 px allowed for rounding.
        assertTrue(board.getWidth() <= width + 1);
    }
}
