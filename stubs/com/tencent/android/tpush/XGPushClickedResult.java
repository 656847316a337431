// Stand-in for the Tencent XG push SDK (written from its callers).
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final long msgId;
	private final String title, content;

	public XGPushClickedResult(long msgId, String title, String content) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
	}

	public long getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
