// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.mobile.sdk.config.system;

import android.util.Log;

public class MMLog {
	public static boolean DEBUG;

	public static void i(String msg) {
		if (DEBUG)
			Log.i("MMLog", msg);
	}
}
