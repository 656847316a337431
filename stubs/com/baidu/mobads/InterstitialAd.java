// Stand-in for the Baidu ad SDK (written from its callers).
package com.baidu.mobads;

import android.app.Activity;

/** Loads no ad, so it never becomes ready. */
public class InterstitialAd {
	public InterstitialAd(Activity activity, String placeId) {
	}

	public void setListener(InterstitialAdListener listener) {
	}

	public void loadAd() {
	}

	public boolean isAdReady() {
		return false;
	}

	public void showAd(Activity activity) {
	}
}
