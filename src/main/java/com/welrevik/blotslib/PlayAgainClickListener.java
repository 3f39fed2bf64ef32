/*
 * Play-again button of the result screen: GameActivity sees RESULT_OK and starts the same players
 * in a new game screen.
 */
package com.welrevik.blotslib;

import android.app.Activity;
import android.view.View;

/** Closes the finish activity with an OK result. */
final class PlayAgainClickListener implements View.OnClickListener {
    /**
     * The activity is reached through the runnable that set the buttons up.
     */
    private WinnerSetupRunnable winnerSetup;

    PlayAgainClickListener(WinnerSetupRunnable winnerSetup) {
        this.winnerSetup = winnerSetup;
    }

    @Override
    public final void onClick(View v) {
        // The result is set before finish so that the caller receives RESULT_OK.
        winnerSetup.activity.setResult(Activity.RESULT_OK);
        winnerSetup.activity.finish();
    }
}
