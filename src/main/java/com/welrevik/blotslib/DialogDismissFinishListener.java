/*
 * Dialog button handler that closes the new-game menu activity by calling finish, whichever button
 * was pressed.
 */
package com.welrevik.blotslib;

import android.content.DialogInterface;

final class DialogDismissFinishListener implements DialogInterface.OnClickListener {
    private NewGameMenuActivity activity;

    DialogDismissFinishListener(NewGameMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
