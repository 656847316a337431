// Stand-in for the bundled ad SDK's missing part (written from its callers).
package com.nordenia;

import android.content.Context;

/** Keeps the publisher id; loads no ads. */
public class pulltorefreshadm {
	private static pulltorefreshadm instance;
	public String publisherId;
	public boolean debug;

	public static synchronized pulltorefreshadm getInstance(Context context) {
		if (instance == null)
			instance = new pulltorefreshadm();
		return instance;
	}

	public void init(String publisherId, boolean debug) {
		this.publisherId = publisherId;
		this.debug = debug;
	}
}
