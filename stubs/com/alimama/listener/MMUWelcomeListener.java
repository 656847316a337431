// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.listener;

import com.alimama.config.MMUAdInfo;

public interface MMUWelcomeListener {
	void onWelcomeClickAd();

	void onWelcomeRealClickAd();

	void onWelcomeError(String error);

	void onWelcomeSucceed();

	void onWelcomeClose();

	void onRequestAdSuccess(MMUAdInfo adInfo);
}
