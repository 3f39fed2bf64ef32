/*
 * Lets the user pick a skin from a gallery. A title asking for a first choice shows only when no
 * skin name is saved yet. The OK button's listener receives the gallery, from which the chosen
 * skin is read.
 */
package com.welrevik.blotslib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

/** Asks the user to select a skin.
 */
public class SkinSelectorActivity extends Activity
{
    /** Currently-selected skin name.
     */
    String selectedSkin;

    /* Called when the activity is first created.
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        GameApp.lockOrientation(this);

        setContentView(R.layout.skin_selector);
        GameApp.attachActivity(this);
        selectedSkin = GameApp.get(this).getSettings().skinName;
        // titleId stays 0 when a skin name is already saved, and that hides the title view
        // entirely.
        int titleId = 0;
        if(selectedSkin == null || selectedSkin.equals(""))
            titleId = R.string.select_skin_first;
        TextView title = (TextView)findViewById(R.id.skinSelectorTitle);
        if(titleId > 0)
            title.setText(titleId);
        title.setVisibility(titleId > 0 ? View.VISIBLE : View.GONE);
        SkinSelectorAdapter adapter;
        adapter = new SkinSelectorAdapter(this, this, GameApp.get(this).getSkinStore().getSkins());
        Gallery gallery = (Gallery)findViewById(R.id.skinGallery);
        gallery.setAdapter(adapter);
        // Alpha 1 draws skins that are not selected at full opacity, the same as the selected one.
        gallery.setUnselectedAlpha(1f);
        Button okButton = (Button)findViewById(R.id.btnOk);
        okButton.setOnClickListener(new SkinSelectedListener(this, gallery));
        GameApp.getTracker(this).trackPageView("/SkinSelector");
    }
}
