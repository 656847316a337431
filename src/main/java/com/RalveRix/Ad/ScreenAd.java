package com.RalveRix.Ad;

import android.app.Activity;
import android.webkit.WebView;

/** The maker's interstitial wrapper: it shows no ad. */
public class ScreenAd {

	private Activity mActivity;
	private WebView mWebView;

	public ScreenAd(Activity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
	}

	public void showInterstitial() {
	}

	public void removeInterstitial() {
	}

	public void changeCurrentActivity(Activity activity) {
		mActivity = activity;
	}
}
