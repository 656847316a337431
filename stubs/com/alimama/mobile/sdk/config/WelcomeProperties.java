// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

import com.alimama.listener.MMUWelcomeListener;

public class WelcomeProperties extends MmuProperties {
	public final MMUWelcomeListener listener;

	public WelcomeProperties(Activity activity, String slotId, int minTime, int maxTime, MMUWelcomeListener listener) {
		this.listener = listener;
	}

	public void setStyle(int style) {
	}

	public void setAnimations(int animations) {
	}

	public void setWelcomeContainer(ViewGroup container) {
	}

	public void setAcct(ACCT acct) {
	}
}
