/*
 * Runs TutorialActivity under Robolectric's paused main looper and advances virtual time so each
 * scripted step plays its cells into the GudedGame, then taps the dialog to go on. TEXTS and CELLS
 * give each step's expected message and its slice of tutorialCells. pendingSteps counts the cells
 * played so far. A second test checks that destroying the activity midway stops the scheduled
 * steps.
 */
package com.welrevik.blotslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.welrevik.blots.lib.GameStatus;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    private static final int[] TEXTS = { R.string.tutorial_step1, R.string.tutorial_step2,
            R.string.tutorial_step3, R.string.tutorial_step4, R.string.tutorial_step5,
            R.string.tutorial_step6, R.string.tutorial_step7 };
    // first and last index into tutorialCells that each step plays; steps 5 and 6 play none
    private static final int[][] CELLS = { { 0, 9 }, { 10, 19 }, { 20, 29 }, { 30, 39 }, null, null, { 40, 43 } };

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(Dialog dialog) {
        // Only an ACTION_UP at (10, 10) is sent; idling afterwards lets the tap's handling run
        // before the next check.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);
        dialog.getWindow().getDecorView().dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapsThroughAllSevenStepsAndFinishes() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GudedGame game = activity.tutorialGame;
        idle(500);
        tap(dialog); // a tap while a step runs (here player 2 is shown) does not skip it
        for (int step = 0; step < 7; step++) {
            // Polls up to 300 times 100 ms, or 30 s of virtual time, for the continue marker, so
            // slow steps still pass.
            for (int i = 0; i < 300 && activity.continueView.getVisibility() != View.VISIBLE; i++)
                idle(100);
            assertEquals(View.VISIBLE, activity.continueView.getVisibility());
            assertEquals(activity.getString(TEXTS[step]), activity.messageView.getText().toString());
            if (CELLS[step] != null) {
                int last = CELLS[step][1];
                // pendingSteps equals the count of cells played; for step 0, whose last index is
                // 9, it is 10.
                assertEquals(last + 1, activity.pendingSteps);
                for (int k = CELLS[step][0]; k <= last; k++)
                    assertNotEquals(0, game.getCellTypes()[TutorialActivity.tutorialCells[k]]);
                // Owners alternate every five cells: last 9 gives 9/5 = 1, &1 = 1, +1 = player 2;
                // last 43 gives 8, &1 = 0, player 1.
                assertEquals((last / 5 & 1) + 1, game.getCellOwners()[TutorialActivity.tutorialCells[last]]);
            }
            assertTrue(dialog.isShowing());
            tap(dialog);
        }
        // the last step captured the cells around the second base: the first player won
        assertEquals(GameStatus.FINISHED, game.getStatus());
        assertEquals(1, game.getCurrentPlayerIndex());
        assertTrue(!dialog.isShowing() && activity.isFinishing());
    }

    @Test
    public void noStepRunsAfterLeavingMidway() {
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        TutorialActivity activity = controller.get();
        // Five seconds plays some, but not all ten, of the first step's cells.
        idle(5000);
        int played = activity.pendingSteps;
        assertTrue(played > 0 && played < 10);
        controller.pause().stop().destroy();
        // A further minute of virtual time must leave pendingSteps unchanged, proving no step
        // callback survives destroy.
        idle(60000);
        assertEquals(played, activity.pendingSteps);
    }
}
