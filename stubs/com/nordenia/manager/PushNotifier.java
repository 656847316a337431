// Stand-in for the bundled ad SDK's missing part (written from its callers).
package com.nordenia.manager;

import android.content.Context;

/** There are no pushed ads, so nothing is shown. */
public class PushNotifier {
	private static final PushNotifier instance = new PushNotifier();

	public static PushNotifier getInstance(Context context) {
		return instance;
	}

	public void show() {
	}
}
