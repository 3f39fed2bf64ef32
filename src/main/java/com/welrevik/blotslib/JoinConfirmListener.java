/*
 * Submits the typed text from a dialog: the keyboard is hidden, then the text goes to
 * NewGameMenuActivity.onTextEntered. This is the same path JoinEditorActionListener takes from the
 * keyboard.
 */
package com.welrevik.blotslib;

import android.content.DialogInterface;
import android.widget.EditText;

final class JoinConfirmListener implements DialogInterface.OnClickListener {
    private NewGameMenuActivity activity;
    private final EditText text;

    JoinConfirmListener(NewGameMenuActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The keyboard is hidden before the entered text is passed on.
        activity.setKeyboardVisible(text, false);
        activity.onTextEntered(text.getText().toString());
    }
}
