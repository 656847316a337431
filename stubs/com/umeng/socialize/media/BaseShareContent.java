// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.media;

/** A platform's share: image, text, title and link. */
public abstract class BaseShareContent extends UMediaObject {
	public final UMImage image;
	public String text, title, url;

	protected BaseShareContent(UMImage image) {
		this.image = image;
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String url) {
		this.url = url;
	}
}
