package com.RalveRix.Ad;

/** The maker's banner wrapper: no ad is shown, so there is nothing to destroy. */
public class BannerAd {

	public static void GlobalDestroy() {
	}
}
