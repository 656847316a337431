// Stand-in for the bundled ad SDK's missing part (written from its callers).
package com.nordenia;

import android.content.Context;

/** Loads no ads. */
public class pulltorefreshadm {
	private static final pulltorefreshadm instance = new pulltorefreshadm();

	public static pulltorefreshadm getInstance(Context context) {
		return instance;
	}

	public void init(String publisherId, boolean debug) {
	}
}
