// Stand-in for the analytics service's tracker: the analytics service is not rebuilt here.
// It keeps no data and sends nothing; the app's calls simply pass through.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance;

	public static GoogleAnalyticsTracker getInstance() {
		if (instance == null)
			instance = new GoogleAnalyticsTracker();
		return instance;
	}

	public void start(String accountId, Context context) {
	}

	public void setProductVersion(String product, String version) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void trackPageView(String page) {
	}

	/** Sends what is queued: nothing here. */
	public void b() {
	}

	/** Stops the tracker. */
	public void d() {
	}
}
