// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
	public QZoneShareContent(UMImage image) {
	}
}
