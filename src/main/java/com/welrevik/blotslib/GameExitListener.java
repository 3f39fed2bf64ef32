/*
 * Dialog button handler that finishes the game activity, whichever button is pressed, ignoring the
 * dialog and the button index.
 */
package com.welrevik.blotslib;

import android.content.DialogInterface;

final class GameExitListener implements DialogInterface.OnClickListener {
    private GameActivity activity;
    GameExitListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
