/*
 * Click handler that calls giveUp on the game activity, whichever view was clicked.
 */
package com.welrevik.blotslib;

import android.view.View;

final class GameButtonListener implements View.OnClickListener {

    private GameActivity activity;
    GameButtonListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.giveUp();
    }
}
