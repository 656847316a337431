// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

import com.alimama.listener.MMUListener;

public class BannerProperties extends MmuProperties {
	private final BannerController<ViewGroup> controller = new BannerController<ViewGroup>();

	public BannerProperties(Activity activity, String slotId, ViewGroup container) {
	}

	public void setStretch(boolean stretch) {
	}

	public void setManualRefresh(boolean manual) {
	}

	public void setMMUListener(MMUListener listener) {
	}

	public BannerController<?> getController() {
		return controller;
	}
}
