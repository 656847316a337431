/*
 * Tencent XG implementation of BasePush. The constructor writes the access id and key into
 * XGPushConfig before any other call. register then starts the SDK registration, with or without a
 * callback. getResult and onstop are meant to be called from an activity's start and stop so the
 * SDK can report which notification opened it.
 */
package com.melvirex.ralsavel;

import android.app.Activity;
import android.content.Context;

import com.melvirex.callback.PushCallBack;
import com.melvirex.common.BasePush;
import com.melvirex.common.ReceiveResult;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

/**
 * 信鸽推送类
 */

public class XGPush extends BasePush {

    public XGPush(String id, String key, Context context) {
        super(id, key, context);
        init();
    }

    private void init() {
        // parseInt throws NumberFormatException if id is not a decimal integer, so construction
        // fails.
        XGPushConfig.setAccessId(context, Integer.parseInt(id));
        XGPushConfig.setAccessKey(context, key);
    }

    @Override
    public void setProperties(Map<Object, Object> map) {
        // Only the "channel" entry is read, and any other keys in the map are ignored.
        XGPushConfig.setInstallChannel(context, (String) map.get("channel"));
    }

    @Override
    public void register(Object... objects) {
        // If the first vararg is present and non-null, it is cast to PushCallBack and gets the
        // outcome. Otherwise registration runs without a callback.
        if (objects != null && objects.length > 0 && objects[0] != null) {
            final PushCallBack pushCallBack = (PushCallBack) objects[0];
            XGPushManager.registerPush(this.context, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    // On success, data and flag are passed as two varargs. On failure, data,
                    // errCode and msg are passed as three.
                    pushCallBack.success(data, flag);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    pushCallBack.error(data, errCode, msg);
                }
            });
        } else {
            XGPushManager.registerPush(this.context);
        }
    }

    @Override
    public ReceiveResult getResult(Activity activity) {

        ReceiveResult receiveResult=null;
        // This returns null unless the activity was opened by a clicked notification. In that case
        // the title, content and message id are copied.
        XGPushClickedResult clickedResult = XGPushManager.onActivityStarted(activity);
        if(clickedResult!=null){
            receiveResult=new ReceiveResult();
            receiveResult.content=clickedResult.getContent();
            receiveResult.title=clickedResult.getTitle();
            receiveResult.messageId=clickedResult.getMsgId();
        }
        return receiveResult;
    }

    @Override
    public void onstop(Activity activity) {
        XGPushManager.onActivityStoped(activity);
    }
}
