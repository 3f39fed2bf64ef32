/*
 * Dialog button handler that finishes the menu activity, whichever button is pressed, ignoring the
 * dialog and the button index.
 */
package com.welrevik.blotslib;

import android.content.DialogInterface;

final class MenuExitListener implements DialogInterface.OnClickListener {

    private MenuActivity activity;
    MenuExitListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
