package com.melvirex.common;

/**
 * 有关推送的定义常量
 */

public class PushCommon {
    // 信鸽推送的标识
    public static final int XG_TAG = 1;
}
