/*
 * Dialog button handler that hides the keyboard, stores the text field's contents as the player
 * name, and then starts the mode chosen when the listener was built. The name is saved before
 * onModeSelected runs.
 */
package com.welrevik.blotslib;

import android.content.DialogInterface;
import android.widget.EditText;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
    private NewGameMenuActivity activity;
    private final EditText text;
    private final PlayerSettings settings;
    private final int mode;

    DialogConfirmListener(NewGameMenuActivity activity, EditText text, PlayerSettings settings,
            int startMode) {
        this.activity = activity;
        this.text = text;
        this.settings = settings;
        this.mode = startMode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.setKeyboardVisible(text, false);
        settings.setPlayerName(text.getText().toString());
        activity.onModeSelected(mode);
    }
}
