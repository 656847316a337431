/*
 * Callbacks that receive forwarded push SDK events. Each event carries the raw SDK values as
 * varargs, so implementations must cast objects back to the SDK's types.
 */
package com.melvirex.common;

import android.content.Context;

/**
 * 推送回调接口
 */
public interface MessageListener {
    /**
     * msgId is the int code the SDK gives for the operation's outcome.
     */
    public void onRegisterResult(Context context, int msgId, Object... objects);

    public void onUnregisterResult(Context context, int msgId, Object... objects);

    public void onSetTagResult(Context context, int msgId, Object... objects);

    public void onDeleteTagResult(Context context, int msgId, Object... objects);

    public void onTextMessage(Context context, Object... objects);

    public void onNotifactionClickedResult(Context context, Object... objects);

    public void onNotifactionShowedResult(Context context, Object... objects);
}
