// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.media;

/** A platform's share content. */
public abstract class BaseShareContent extends UMediaObject {
	public void setShareContent(String text) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}
}
