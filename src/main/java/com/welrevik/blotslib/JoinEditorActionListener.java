/*
 * Lets the keyboard's GO key submit the typed text the same way the dialog's confirm button does.
 */
package com.welrevik.blotslib;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

final class JoinEditorActionListener implements TextView.OnEditorActionListener {
    private NewGameMenuActivity activity;
    private final EditText text;

    JoinEditorActionListener(NewGameMenuActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the GO action acts. Returning false leaves the action to the default editor
        // handling as well.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            // Hiding the keyboard first matches JoinConfirmListener, so both ways leave the screen
            // in the same state.
            activity.setKeyboardVisible(text, false);
            activity.onTextEntered(text.getText().toString());
        }
        return false;
    }
}
