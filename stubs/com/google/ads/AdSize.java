// Stand-in for the ad service's banner sizes: the ad service is not rebuilt here.
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize IAB_BANNER = new AdSize();
	public static final AdSize IAB_LEADERBOARD = new AdSize();

	private AdSize() {
	}
}
