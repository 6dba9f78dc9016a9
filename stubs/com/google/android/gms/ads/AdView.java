// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): a banner view that serves no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd: no ads are served");
	}
}
