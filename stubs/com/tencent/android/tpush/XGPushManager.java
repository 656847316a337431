// Stand-in for the Tencent XG push SDK (written from its callers).
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/** Registers locally and sends nothing anywhere. */
public class XGPushManager {
	public static final String token = UUID.randomUUID().toString().replace("-", "");

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token, 0));
	}

	public static void registerPush(Context context) {
	}

	/** The click result handed in through the activity's intent (as XGPushBaseReceiver reads it), else null. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent i = activity.getIntent();
		if (i == null || !"click".equals(i.getStringExtra(XGPushBaseReceiver.TYPE)))
			return null;
		return new XGPushClickedResult(i.getLongExtra("msgId", 0), i.getStringExtra("title"), i.getStringExtra("content"));
	}

	public static void onActivityStoped(Activity activity) {
	}
}
