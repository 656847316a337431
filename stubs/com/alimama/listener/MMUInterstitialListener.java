// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.listener;

public interface MMUInterstitialListener {
	void onShowInterstitialScreen();

	boolean onInterstitialStaleDated();

	void onInterstitialCloseAd(boolean canVideoReward);

	boolean onInterstitialClickCloseButton();

	void onInterstitialClickAd();

	void onInitFinish();

	void onInterstitialReadyed();

	void onInterstitialFailed();
}
