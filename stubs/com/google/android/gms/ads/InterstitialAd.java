// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads): no ad is served; it counts
// as loaded after loadAd, and show() closes it at once through the listener's onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private boolean loaded;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		Log.d("InterstitialAd", "show " + adUnitId + ": closed at once");
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
