/*
 * Preference click handler that opens SkinSelectorActivity from the settings screen and returns
 * true, which tells the preference framework the click was handled.
 */
package com.welrevik.blotslib;

import android.content.Intent;
import android.preference.Preference;

final class OpenSkinSelectorListener implements Preference.OnPreferenceClickListener {
    private SettingsActivity activity;

    OpenSkinSelectorListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        activity.startActivity(new Intent(activity,
                SkinSelectorActivity.class));
        return true;
    }
}
