package com.welrevik.blotslib;

import android.widget.EditText;

/**
 * Posted task that focuses the name field.
 */
final class NewGameFocusTask implements Runnable {

    private final EditText input;
    private NewGameMenuActivity activity;

    NewGameFocusTask(NewGameMenuActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void run() {
        // Focus is requested before the keyboard is shown for the same field.
        this.input.requestFocus();
        activity.setKeyboardVisible(input, true);
    }
}
