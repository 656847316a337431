/*
 * Receives Tencent XG push broadcasts and passes each event on to the MessageListener held by the
 * shared PushUtils instance. Every override has the same shape: look up the listener, skip the
 * event if none is set, and forward the context, any id and the SDK object unchanged.
 */
package com.melvirex.ralsavel;

import android.content.Context;

import com.melvirex.PushUtils;
import com.melvirex.common.MessageListener;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽推送的receiver
 */

public class XGMessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onRegisterResult(Context context, int id, XGPushRegisterResult xgPushRegisterResult) {
        // The listener is looked up on every event rather than cached, so setting or clearing it
        // later on PushUtils takes effect at once. While it is null, events are silently dropped.
        MessageListener messageListener = PushUtils.getInstance().getMessageListener();
        if (messageListener != null) {
            // The SDK result goes in as the single vararg, so the listener finds an
            // XGPushRegisterResult at objects[0].
            messageListener.onRegisterResult(context, id, xgPushRegisterResult);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int i) {
        MessageListener messageListener = PushUtils.getInstance().getMessageListener();
        if (messageListener != null) {
            // No extra values are passed here, so the listener gets an empty objects array.
            messageListener.onUnregisterResult(context, i);
        }
    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {
        MessageListener messageListener = PushUtils.getInstance().getMessageListener();
        if (messageListener != null) {
            // The tag string arrives as objects[0]. The delete-tag event below follows the same
            // layout.
            messageListener.onSetTagResult(context, i, s);
        }
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
        MessageListener messageListener = PushUtils.getInstance().getMessageListener();
        if (messageListener != null) {
            messageListener.onDeleteTagResult(context, i, s);
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        MessageListener messageListener = PushUtils.getInstance().getMessageListener();
        if (messageListener != null) {
            // The message object is forwarded whole, and the listener reads its title and content
            // itself.
            messageListener.onTextMessage(context, xgPushTextMessage);
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        MessageListener messageListener = PushUtils.getInstance().getMessageListener();
        if (messageListener != null) {
            messageListener.onNotifactionClickedResult(context, xgPushClickedResult);
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        MessageListener messageListener = PushUtils.getInstance().getMessageListener();
        if (messageListener != null) {
            messageListener.onNotifactionShowedResult(context, xgPushShowedResult);
        }
    }
}
