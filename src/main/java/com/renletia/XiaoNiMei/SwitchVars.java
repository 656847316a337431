/*
 * Build-time switches: the app variant this build targets, plus the logcat and Baidu-ads flags.
 */
package com.renletia.XiaoNiMei;

public class SwitchVars {
	public enum Selector {XiaoNiMei, NeiHanShiPin, NvShen, QiuShiBaiKe, LengXiaoHua, QiPaXiaoHua, JokeMarket};
	public static final Selector appid = Selector.JokeMarket;
	public static final boolean enableLogcat = false;
	public static final boolean enableAdsOfBaidu = true;
}
