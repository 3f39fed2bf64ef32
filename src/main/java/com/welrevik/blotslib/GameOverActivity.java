/*
 * Shows the result screen over the skin's background, then runs WinnerSetupRunnable to build the
 * text and buttons. The runnable runs once the winner picture has played, or at once when the skin
 * has none. PlayAgainClickListener and ViewFieldClickListener close the screen with a result that
 * GameActivity reads: RESULT_OK to play again, 2 to view the board.
 */
package com.welrevik.blotslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.welrevik.resources.ErrorText;
import com.welrevik.resources.ResourceLoader;

/** The result screen: names the winner, then offers to play again or to view the board.
 */
public class GameOverActivity extends Activity
{
    ResourceLoader skinHelper;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GameApp.lockOrientation(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        try
        {
            skinHelper = GameApp.getSkin(this);
            View view = LayoutInflater.from(this).inflate(R.layout.game_over, null);
            // The default background covers skins without a backGameOver drawable.
            if(!skinHelper.showDrawable(view, "backGameOver"))
                skinHelper.showDrawable(view, "backDefault");
            setContentView(view);
            GameApp.attachActivity(this);
            // The winner's name comes from GameActivity and is empty when nobody won.
            String message = getString(R.string.game_winner, getIntent().getStringExtra("GameOverActivity.Winner"));
            // The text and buttons show once the winner picture has been played.
            Runnable setup = new WinnerSetupRunnable(this, message);
            if(!skinHelper.showDrawableDelayed(findViewById(R.id.imgWinner), "imgWinner", 0, setup, 500))
                view.post(setup);
            GameApp.getTracker(this).trackPageView("/GameOver");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AlertDialog.Builder dialog = GameApp.createAlertBuilder(this, ErrorText.describe(e, this));
            // A failed setup shows the error, and GameOverFinishListener handles the OK button.
            dialog.setPositiveButton(android.R.string.ok, new GameOverFinishListener(this));
            dialog.show();
        }
    }
}
