// Stand-in for the bundled ad SDK's missing part (written from its callers).
package com.nordenia;

import android.content.Context;

/** The boot-time hook; there are no pushed ads to fetch. */
public class pulltorefreshpm {
	private static final pulltorefreshpm instance = new pulltorefreshpm();

	public static pulltorefreshpm getInstance(Context context) {
		return instance;
	}

	public void ptrpn() {
	}
}
