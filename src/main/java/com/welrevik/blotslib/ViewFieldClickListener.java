/*
 * View-board button of the result screen: GameActivity gets code 2 and stays open on the finished
 * board.
 */
package com.welrevik.blotslib;

import android.view.View;

final class ViewFieldClickListener implements View.OnClickListener {
    private WinnerSetupRunnable winnerSetup;

    ViewFieldClickListener(WinnerSetupRunnable winnerSetup) {
        this.winnerSetup = winnerSetup;
    }

    @Override
    public final void onClick(View v) {
        // Result code 2 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
        winnerSetup.activity.setResult(2);
        winnerSetup.activity.finish();
    }
}
