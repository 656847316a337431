// Stand-in for the Tencent GDT ad SDK (written from its callers).
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {
	public abstract void onNoAD(int code);

	public abstract void onADReceive();
}
