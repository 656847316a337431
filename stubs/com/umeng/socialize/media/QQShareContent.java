// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
	public QQShareContent(UMImage image) {
	}
}
