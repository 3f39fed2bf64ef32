// Stand-in for the ad service's request class: the ad service is not rebuilt here.
// It only keeps what MyApplication.initActivity hands it; nothing is sent anywhere.
package com.google.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
	/** The test-device marker that MyApplication passes to a(String). */
	public static final String a = "TEST_EMULATOR";

	private final Map<Object, Object> extras = new HashMap<Object, Object>();
	private final List<String> testDevices = new ArrayList<String>();

	/** Adds the extra key/value pairs of the request. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void a(Map map) {
		extras.putAll(map);
	}

	/** Adds a test device. */
	public void a(String device) {
		testDevices.add(device);
	}
}
