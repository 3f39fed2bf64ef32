/*
 * Runs a scripted tutorial on a guided game. The game view shows the board, and a full-screen
 * dialog shows the messages of each step. The steps are a fixed list of tasks run one per
 * advanceStep call. advanceStep hands each task to schedule, which keeps at most one pending
 * callback and removes the previous one. After the last step the dialog is dismissed, and
 * dismissing it cancels any pending task and finishes the activity. Moves in the game play a sound
 * chosen by move type.
 */
package com.welrevik.blotslib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.welrevik.blots.lib.ConnectionStatus;
import com.welrevik.blots.lib.GameListener;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blots.lib.MoveType;
import com.welrevik.blots.lib.Player;
import com.welrevik.resources.ResourceLoader;

/** Runs a tutorial.
 */
public class TutorialActivity extends Activity implements DialogInterface.OnDismissListener, GameListener
{
    /**
     * Holds 44 cells; the last playback step runs from 40 to the array's last index, 43.
     */
    final static short[] tutorialCells = {
        136, 125, 114, 103, 92, 55, 56, 57, 45, 33, 80, 68, 56, 55, 57,
        32, 31, 43, 54, 67, 45, 33, 32, 67, 54, 42, 53,	66, 79, 92, 90,
        77, 64, 53, 31, 41, 52, 64, 77, 103, 101, 79, 42, 43 };
    private final static short[] stepOneCells = { 92, 54, 55, 56, 57, 45, 33, 32, 67 };
    private final static short[] stepTwoCells = { 136, 125, 114 };
    private final static short[] stepSevenCells = { 31, 32, 33, 43, 45, 55, 56, 57 };

    SoundPlayer sounds;
    GudedGame tutorialGame;
    GameView gameView;
    private Dialog tutorialDialog;
    TextView messageView;
    TextView continueView;
    private ResourceLoader themeHelper;
    private Handler handler = new Handler();
    private int stepIndex = 0;
    int pendingSteps = 0;
    private Runnable pendingAction = null;
    /**
     * Run in array order, one per advanceStep call; stepIndex counts the steps already scheduled.
     */
    private Runnable[] steps = {
        new TutorialCountdownTask(this, R.string.tutorial_step1),
        new TutorialStepTask(this, 10, 19, R.string.tutorial_step2),
        new TutorialPlaybackTask(this, 20, 29, R.string.tutorial_step3, stepOneCells),
        new TutorialPlaybackTask(this, 30, 39, R.string.tutorial_step4, stepTwoCells),
        new TutorialMarksTask(this, R.string.tutorial_step5),
        new TutorialBlinkTask(this, R.string.tutorial_step6),
        new TutorialPlaybackTask(this, 40, tutorialCells.length - 1, R.string.tutorial_step7, stepSevenCells)
    };

    /* Called when the activity is first created.
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GameApp.lockOrientation(this);

        themeHelper = GameApp.getSkin(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.tutorial, null);
        if(!themeHelper.showDrawable(view, "backGameView"))
            themeHelper.showDrawable(view, "backDefault");
        setContentView(view);
        tutorialGame = new GudedGame();
        // This activity listens for moves so it can play their sounds.
        tutorialGame.addListener(this, false);
        sounds = new SoundPlayer(this);
        gameView = (GameView)findViewById(R.id.gameView);
        gameView.setGame(tutorialGame);
        tutorialDialog = new TutorialDialog(this, this);
        tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutorialDialog.setContentView(R.layout.tutorial_dialog);
        tutorialDialog.setOnDismissListener(this);
        // FILL_PARENT on both axes makes the dialog window cover the whole screen.
        tutorialDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        messageView = (TextView)tutorialDialog.findViewById(R.id.tutorialMessage);
        themeHelper.applyTextAttributes(messageView, "tutorialMessage");
        continueView = (TextView)tutorialDialog.findViewById(R.id.tutorialContinue);
        themeHelper.applyTextAttributes(continueView, "tutorialContinue");
        tutorialDialog.show();
        themeHelper.showDrawable(tutorialDialog.findViewById(R.id.tutorialToast), "backToast");
        themeHelper.applyTextAttributes(messageView, "textToast");
        tutorialDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        tutorialDialog.setOnKeyListener(new TutorialKeyListener(this));
        GameApp.getTracker(this).trackPageView("/Tutorial");
        // Schedules the first step only after the dialog and its views are set up, since the steps
        // use them.
        advanceStep();
    }

    @Override
    protected void onDestroy()
    {
        // Scheduling null cancels the pending step without posting a new one, so no step runs
        // after destruction.
        schedule(null, 0);
        sounds.release();
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface di)
    {
        // The dialog may be dismissed by advanceStep after the last step or by other means; either
        // way the pending step is cancelled and the activity ends.
        schedule(null, 0);
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        sounds.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        sounds.resume();
    }

    /** Proceed to the next task step (if any).
     */
    public final void advanceStep()
    {
        // Once every step was scheduled, dismissing the dialog leads through onDismiss to
        // finish().
        if(stepIndex >= steps.length)
            tutorialDialog.dismiss();
        else
        {
            // The continue hint stays hidden until the new step calls showContinue.
            continueView.setVisibility(View.INVISIBLE);
            // Execute a task step as soon as the thread is free
            schedule(steps[stepIndex], 0);
            ++stepIndex;
        }
    }

    /** Shows the hint that the user may continue.
     */
    final void showContinue()
    {
        continueView.setVisibility(View.VISIBLE);
    }

    void schedule(Runnable action, long delayMs)
    {
        // Only one action is pending at any time: the previous one is removed from the handler
        // before a new one is posted, and a null action only cancels. A delay of 0 posts the
        // action to run once the current work on the thread is done.
        if(pendingAction != null)
            handler.removeCallbacks(pendingAction);
        pendingAction = null;
        if(action != null)
        {
            pendingAction = action;
            if(delayMs == 0)
                handler.post(action);
            else
                handler.postDelayed(action, delayMs);
        }
    }

    @Override
    public final void onMove(int moveIndex, Player player, int cell,
                             MoveType moveType, int movesLeft)
    {
        // Each move plays the sound for its move type.
        sounds.playEvent(moveType);
    }

    @Override
    public final void onStatusChanged(GameStatus gameStatus,
                                      ConnectionStatus connectionStatus)
    {
    }

    @Override
    public final void onTurnStarted(int turnIndex, Player player, int movesLeft)
    {
    }

    @Override
    public final void onStateChanged()
    {
    }

    @Override
    public final void onRetry(int timeMs)
    {
        // NOP
    }

    @Override
    public final void onChat(Player fromPlayer, String message)
    {
        // NOP
    }
}
