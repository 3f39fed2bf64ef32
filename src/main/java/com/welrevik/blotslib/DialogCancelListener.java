/*
 * Dialog button handler that only hides the soft keyboard for the given text field through the
 * activity, leaving the player name and the mode unchanged.
 */
package com.welrevik.blotslib;

import android.content.DialogInterface;
import android.widget.EditText;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    private NewGameMenuActivity activity;
    private final EditText text;

    DialogCancelListener(NewGameMenuActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.setKeyboardVisible(text, false);
    }
}
