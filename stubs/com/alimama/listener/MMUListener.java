// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.listener;

import android.view.ViewGroup;

public interface MMUListener {
	void onRequestAd();

	void onReceiveAd(ViewGroup adRootView);

	void onInitFinish();

	void onFailedReceiveAd();

	boolean onCloseAd();

	void onClickAd();
}
