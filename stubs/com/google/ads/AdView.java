// Stand-in for the ad service's banner view: the ad service is not rebuilt here.
// It takes the ad bar's place in the layout, loads nothing and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Activity activity, AdSize adSize, String unitId) {
		// The size and unit id are ignored here, whereas the ad library's AdView uses them to size
		// the banner and request ads.
		super(activity);
	}

	/** No ad service here: the request is dropped and the bar stays empty. */
	public void loadAd(AdRequest request) {
	}
}
