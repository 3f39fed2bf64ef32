/*
 * Android application object that starts crash reporting and the GameApp, and acts as the
 * GameApp's host. It adds a sized ad banner to an activity's ad bar and maps named files onto the
 * app's private storage.
 */
package com.welrevik.blotsgame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.welrevik.blotslib.GameApp;
import com.welrevik.blotslib.GameHost;
import com.welrevik.resources.StringDecoder;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class MyApplication extends Application implements GameHost {
	/**
	 * Set in onCreate, so it stays null until the platform has created the application.
	 */
	private GameApp gameApp;

	@Override
	public void onCreate() {
		super.onCreate();

		// Crash reporting starts first so that it already covers the building of the GameApp.
		ACRA.init(this);
		gameApp = new GameApp(this, this.getAssets());
	}

	@Override
	public final GameApp getGameApp() {
		return gameApp;
	}

	@Override
	public final void initActivity(Activity context) {
		// Activities without an ad_bar view get no ad.
		View v = context.findViewById(R.id.ad_bar);
		if (v != null) {

			int[][] codes = { { 18188134, 1743385068, 1431675485, 1346785404 },
					{ -1793911585, 457074538 },
					{ -120252234, -1628527041, 90581124, 607520566 },
					{ 1066629265, -2109793133 },
					{ -120252234, -1628527041, -1253741504, 669768500 },
					{ 1644972476, 2074237081 },
					{ 1198179622, -1583231066, -1039501117, 406485428 },
					{ 847381920, 39680123 },
					{ 1527860486, -1023622023, 364438409, 1278227392 },
					{ 1944046208, -1358493643 },
					{ -1814600886, 897827789, -1049047027, 430866304 },
					{ -1550009634, 1741418722 } };

			// decoded key/value pairs
			Map map = new HashMap();
			// Even rows are keys and each following row is its value, so codes must hold an even
			// number of rows; all rows are decoded with GameApp.roundKeys.
			for (int i = 0; i < codes.length; i += 2)
				map.put(StringDecoder.decode(codes[i], GameApp.roundKeys),
						StringDecoder.decode(codes[i + 1], GameApp.roundKeys));

			AdRequest dr = new AdRequest();
			dr.a(map);

			dr.a(AdRequest.a);

			codes = new int[][] {
					{ -1115063537, 54561972, 432216025, 264649586,
							1600423198, -1302502831, -582875496, 381436542,
							984757568, -801216528 },
					{ -11658412, 1250910511, -1590388970, -1376494234,
							-795490188, -1766363117, -1545721075, -652260112,
							-932137576, 1827973829 },
					{ 89029537, 676570618, 701994971, -886494867,
							-1809163515, 2067390009, 1688291813, 961769502,
							-117897762, 1673043065 },
					{ 668354462, 1359977563, -946437715, 1725183779,
							-727940035, 695873723, 1852626024, -1701527657,
							656788844, -573886736 },
					{ -1809025986, -1470062785, -72403321, 1086876878,
							1008973567, 1152872863, 877522474, -1834592938,
							-302988734, -1854148455 },
					{ 1889197021, 127631639, 477954901, 1407269944,
							-418268414, -991792717, 40175018, 2135022453,
							-2067299806, -829051088 },
					{ -49543009, 850423193, -1349077226, 907217127,
							-1509377283, 378675304, 66080382, 1087128054,
							105221809, -1135139446 },
					{ -1436483385, -127182181, -1796406636, -1917490726,
							638821387, -88588136, 1820417158, -581206859,
							-1331541488, 2108754075 } };

			// Each of the eight rows is decoded with the same round keys and passed to the request
			// in turn.
			for (int[] e : codes)
				dr.a(StringDecoder.decode(e, GameApp.roundKeys));

			// The new height is written to the bar's existing layout params object.
			ViewGroup.LayoutParams params = v.getLayoutParams();
			DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			// The width in density-independent pixels picks the size: 1080 px at density 2 gives
			// 540, which means IAB_BANNER and a height of (int)(60*2+0.5) = 120 px.
			int sz = (int) (metrics.widthPixels / metrics.density);
			AdSize adSize = sz >= 728 ? AdSize.IAB_LEADERBOARD
					: sz >= 468 ? AdSize.IAB_BANNER
							: AdSize.BANNER;
			if (adSize == AdSize.IAB_LEADERBOARD)
				params.height = (int) (90 * metrics.density + 0.5f);
			else if (adSize == AdSize.IAB_BANNER)
				params.height = (int) (60 * metrics.density + 0.5f);
			else
				params.height = (int) (50 * metrics.density + 0.5f);

			// The ad view fills the bar's width (-1) and wraps its height (-2), and ad_bar must be
			// a ViewGroup for the cast to succeed.
			AdView adView = new AdView(context,
					adSize, GameApp.ownerKey);
			((ViewGroup) v).addView(adView, -1, -2);
			adView.loadAd(dr);
		}
	}

	// from GameHost
	@Override
	public final FileOutputStream openOutput(String name)
			throws FileNotFoundException {
		// MODE_PRIVATE keeps the file to this app and replaces any earlier content rather than
		// appending to it.
		return openFileOutput(name, Context.MODE_PRIVATE);// would create file
															// if needed
	}

	@Override
	public final FileInputStream openInput(String name) throws FileNotFoundException {
		// Throws FileNotFoundException when the file has not been written yet.
		return openFileInput(name);
	}

	@Override
	public final void clearFile(String name) {
		// The boolean from deleteFile is dropped, so clearing a missing file does nothing.
		deleteFile(name);
	}

	@Override
	public final String getAppName() {
		return getPackageName();
	}
}
