// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.mobile.sdk.config;

/** Shows nothing. */
public class BannerController<T> {
	public void show() {
	}

	public void close() {
	}

	public void onBackPressed() {
	}
}
