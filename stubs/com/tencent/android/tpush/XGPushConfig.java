// Stand-in for the Tencent XG push SDK (written from its callers).
package com.tencent.android.tpush;

import android.content.Context;

/** Keeps what it is given. */
public class XGPushConfig {
	public static long accessId;
	public static String accessKey, installChannel;

	public static void setAccessId(Context context, long id) {
		accessId = id;
	}

	public static void setAccessKey(Context context, String key) {
		accessKey = key;
	}

	public static void setInstallChannel(Context context, String channel) {
		installChannel = channel;
	}
}
