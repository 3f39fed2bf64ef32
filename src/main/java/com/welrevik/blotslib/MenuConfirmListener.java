/*
 * Dialog button handler that starts a new game from the menu activity, whichever button is
 * pressed.
 */
package com.welrevik.blotslib;

import android.content.DialogInterface;

final class MenuConfirmListener implements DialogInterface.OnClickListener {
    private MenuActivity activity;
    MenuConfirmListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startNewGame();
    }
}
