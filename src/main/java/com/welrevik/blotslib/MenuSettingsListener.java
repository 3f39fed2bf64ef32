/*
 * Click handler that opens SettingsActivity, using the menu activity's base context for the
 * intent.
 */
package com.welrevik.blotslib;

import android.content.Intent;
import android.view.View;

final class MenuSettingsListener implements View.OnClickListener {

    private MenuActivity activity;
    MenuSettingsListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(
                new Intent(activity.getBaseContext(), SettingsActivity.class));
    }
}
