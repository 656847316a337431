/*
 * Reports whether the device's active network is connected, and whether that network is Wi-Fi.
 */
package com.RalveRix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * Returns null when no network is active, and both callers treat that case as not connected.
	 */
	private static NetworkInfo activeInfo(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isConnectInternet(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnectWifi(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
