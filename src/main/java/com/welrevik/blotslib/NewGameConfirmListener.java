/*
 * Dialog button handler that hides the keyboard and starts the mode fixed at construction. Unlike
 * DialogConfirmListener it leaves the player name untouched, and uses the text field only to hide
 * the keyboard.
 */
package com.welrevik.blotslib;

import android.content.DialogInterface;
import android.widget.EditText;

final class NewGameConfirmListener implements DialogInterface.OnClickListener {
    private NewGameMenuActivity activity;
    private final EditText text;
    private final int mode;

    NewGameConfirmListener(NewGameMenuActivity activity, EditText text, int startMode) {
        this.activity = activity;
        this.text = text;
        this.mode = startMode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.setKeyboardVisible(text, false);
        activity.onModeSelected(mode);
    }
}
