// Stand-in for the Umeng feedback SDK (written from its callers).
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}
}
