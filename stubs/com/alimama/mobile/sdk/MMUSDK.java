// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.mobile.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alimama.mobile.sdk.config.MmuProperties;
import com.alimama.mobile.sdk.config.WelcomeProperties;

/** Loads no ad. A splash closes at once, so the app moves on as after an ad. */
public class MMUSDK {
	public void init(Application app) {
	}

	public void attach(MmuProperties properties) {
		if (properties instanceof WelcomeProperties) {
			new Handler(Looper.getMainLooper()).post(((WelcomeProperties) properties).listener::onWelcomeClose);
		}
	}

	public boolean accountServiceHandleResult(int requestCode, int resultCode, Intent data, Activity activity) {
		return false;
	}
}
