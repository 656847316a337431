/*
 * Activity that runs only the default creation step and sets no content view.
 */
package com.renletia.XiaoNiMei;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AdsOfBaiDuActivity extends Activity {

	private WebView webView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
