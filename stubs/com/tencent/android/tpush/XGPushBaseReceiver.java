// Stand-in for the Tencent XG push SDK (written from its callers).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The extra "xg_type" picks the callback: register, unregister, settag, deletetag, text, show or
 * click. Other extras: errorCode (int), tag, and for click msgId (long), title, content.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String TYPE = "xg_type";

	@Override
	public void onReceive(Context context, Intent intent) {
		int code = intent.getIntExtra("errorCode", 0);
		String tag = intent.getStringExtra("tag");
		String type = intent.getStringExtra(TYPE);
		// In this stub, the register, text and show callbacks get empty result objects, unlike the
		// XG SDK, whose results carry the token or the message content. A missing or unknown
		// xg_type is dropped without any callback.
		if ("register".equals(type))
			onRegisterResult(context, code, new XGPushRegisterResult());
		else if ("unregister".equals(type))
			onUnregisterResult(context, code);
		else if ("settag".equals(type))
			onSetTagResult(context, code, tag);
		else if ("deletetag".equals(type))
			onDeleteTagResult(context, code, tag);
		else if ("text".equals(type))
			onTextMessage(context, new XGPushTextMessage());
		else if ("show".equals(type))
			onNotifactionShowedResult(context, new XGPushShowedResult());
		else if ("click".equals(type))
			onNotifactionClickedResult(context, new XGPushClickedResult(intent.getLongExtra("msgId", 0),
					intent.getStringExtra("title"), intent.getStringExtra("content")));
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tag);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
