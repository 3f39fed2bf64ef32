/*
 * Click handler that calls onNewGame on the menu activity, whichever view was clicked.
 */
package com.welrevik.blotslib;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    private MenuActivity activity;
    MenuClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onNewGame();
    }
}
