// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.mobile.sdk.config;

import com.alimama.mobile.sdk.MMUSDK;

public class MMUSDKFactory {
	private static final MMUSDK sdk = new MMUSDK();

	public static MMUSDK getMMUSDK() {
		return sdk;
	}

	public static void registerAcvitity(Class<?> activity) {
	}
}
