/*
 * Handles the keyboard's Done action in the name field the same way as the confirm button: it
 * hides the keyboard, saves the text as the player name and starts the stored mode. Other editor
 * actions do nothing here.
 */
package com.welrevik.blotslib;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
    private NewGameMenuActivity activity;
    private final EditText text;
    private final PlayerSettings settings;
    private final int mode;

    EditorActionListener(NewGameMenuActivity activity, EditText text, PlayerSettings settings,
            int startMode) {
        this.activity = activity;
        this.text = text;
        this.settings = settings;
        this.mode = startMode;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.setKeyboardVisible(text, false);
            settings.setPlayerName(text.getText().toString());
            activity.onModeSelected(mode);
        }
        // Returning false reports the action as unhandled, so the text view still applies its
        // default behaviour.
        return false;
    }
}
