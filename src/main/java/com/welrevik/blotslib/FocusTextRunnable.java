/*
 * Runnable that requests focus for the text field and then shows the soft keyboard for it, in that
 * order.
 */
package com.welrevik.blotslib;

import android.widget.EditText;

final class FocusTextRunnable implements Runnable {
    private NewGameMenuActivity activity;
    private final EditText text;

    FocusTextRunnable(NewGameMenuActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        text.requestFocus();
        activity.setKeyboardVisible(text, true);
    }
}
