// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.mobile.sdk.config;

/** Never has an ad, so shows nothing. */
public class InsertController<T> {
	public void show(boolean now) {
	}
}
