package com.RalveRix.Ad;

import android.app.Activity;
import android.webkit.WebView;

/** The maker's interstitial wrapper: it shows no ad. */
public class ScreenAd {

	public ScreenAd(Activity activity, WebView webView) {
	}

	public void showInterstitial() {
	}

	public void removeInterstitial() {
	}

	public void changeCurrentActivity(Activity activity) {
	}
}
