// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): logs every hit it is sent;
// what set() sets goes into every later hit. The enable switches change nothing here.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final Map<String, String> params = new HashMap<>();

	public void set(String key, String value) {
		params.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> h = new HashMap<>(params);
		h.putAll(hit);
		Log.i("Tracker", "hit " + h);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enabled) {
	}
}
