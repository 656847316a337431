// Stand-in for the Tencent XG push SDK (written from its callers).
package com.tencent.android.tpush;

public class XGPushShowedResult {
	public final long msgId;
	public final String title, content;

	public XGPushShowedResult(long msgId, String title, String content) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
	}
}
