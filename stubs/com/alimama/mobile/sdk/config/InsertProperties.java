// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.mobile.sdk.config;

import android.app.Activity;

import com.alimama.listener.MMUInterstitialListener;

public class InsertProperties extends MmuProperties {
	private final InsertController<Activity> controller = new InsertController<Activity>();

	public InsertProperties(Activity activity, String slotId) {
	}

	public void setShowMask(boolean on) {
	}

	public void setCanThrough(boolean on) {
	}

	public void setManualRefresh(boolean manual) {
	}

	public void setMMUInterstitialListener(MMUInterstitialListener listener) {
	}

	public InsertController<?> getController() {
		return controller;
	}
}
