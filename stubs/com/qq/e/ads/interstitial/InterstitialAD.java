// Stand-in for the Tencent GDT ad SDK (written from its callers).
package com.qq.e.ads.interstitial;

import android.app.Activity;

/** Loads no ad, so nothing is ever received or shown. */
public class InterstitialAD {
	public InterstitialAD(Activity activity, String appId, String posId) {
	}

	public void setADListener(AbstractInterstitialADListener listener) {
	}

	public void loadAD() {
	}

	public void show() {
	}

	public void showAsPopupWindow() {
	}

	public void closePopupWindow() {
	}
}
