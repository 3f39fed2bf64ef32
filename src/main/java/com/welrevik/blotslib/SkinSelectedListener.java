/*
 * Button handler for the skin gallery. With nothing selected it shows a short toast. Otherwise it
 * asks the app to switch to the selected skin's folder and, only if that returns true, ends the
 * activity with RESULT_OK.
 */
package com.welrevik.blotslib;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.Toast;

final class SkinSelectedListener implements View.OnClickListener {
    private SkinSelectorActivity activity;
    private final Gallery gallery;

    SkinSelectedListener(SkinSelectorActivity activity, Gallery gallery) {
        this.activity = activity;
        this.gallery = gallery;
    }

    @Override
    public final void onClick(View v) {
        SkinInfo selectedSkin = (SkinInfo) gallery.getSelectedItem();
        if (selectedSkin == null)
            Toast.makeText(activity, R.string.no_skin_selected, Toast.LENGTH_SHORT).show();
        else {
            if (GameApp.get(activity).selectSkin(selectedSkin.getFolder(), activity)) {

                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
