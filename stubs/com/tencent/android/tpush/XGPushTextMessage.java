// Stand-in for the Tencent XG push SDK (written from its callers).
package com.tencent.android.tpush;

public class XGPushTextMessage {
	public final String title, content;

	public XGPushTextMessage(String title, String content) {
		this.title = title;
		this.content = content;
	}
}
