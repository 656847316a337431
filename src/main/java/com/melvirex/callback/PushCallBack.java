package com.melvirex.callback;

/**
 * 注册推送的回调类
 */

public interface PushCallBack {
    /**
     * 注册失败的回调
     */
    public void error(Object... objects);

    /**
     * 注册成功的回调
     */
    public void success(Object... objects);
}
