/*
 * Abstract base for one push provider. The constructor stores an app id, a key and a Context, and
 * subclasses use them to configure the SDK, register, and read the push that opened an activity.
 */
package com.melvirex.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 推送的基类 1.注册方法 2.接收推送返回的东西 3.返回一些推送需要动作 4.生命周期的回调
 */

public abstract class BasePush {
    protected Context context;
    /**
     * This is kept as a String, but XGPush parses it as an int, so there it must hold a decimal
     * integer.
     */
    protected String id;
    protected String key;

    public BasePush(String id, String key, Context context) {
        this.context = context;
        this.id = id;
        this.key = key;
    }

    /**
     * 设置第三方平台的属性
     */
    public abstract void setProperties(Map<Object, Object> map);

    /**
     * 注册推送
     */
    public abstract void register(Object... objects);

    /**
     * 获取推送过来需要显示的东西
     */
    public abstract ReceiveResult getResult(Activity activity);

    /**
     * activity 停止时回调
     */
    public abstract void onstop(Activity activity);
}
