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
        SkinSelectorActivity act = activity;
        SkinInfo selectedSkin = (SkinInfo) gallery.getSelectedItem();
        // With no gallery selection, a toast is shown and the activity stays open.
        if (selectedSkin == null)
            Toast.makeText(act, R.string.no_skin_selected, Toast.LENGTH_SHORT).show();
        else {
            // The selector only closes when selectSkin reports success. Otherwise it stays open.
            if (GameApp.get(act).selectSkin(selectedSkin.getFolder(), act)) {

                act.setResult(Activity.RESULT_OK);
                act.finish();
            }
        }
    }
}
