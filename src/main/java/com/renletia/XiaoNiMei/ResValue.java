/*
 * Holds app-wide strings copied from string resources into static fields, so other classes can
 * read them without a Context. Init must run with a Context before any getter is used; until then
 * every getter returns null, and each getter just returns the field Init filled.
 */
package com.renletia.XiaoNiMei;

import android.content.Context;

public class ResValue {
	
	private static String		appName;
	private static String		appNameEn;
	private static String		adsMogoID;
	private static String		adsMmadID;
	private static String		umengID;
	private static String		gfanID;
	private static String		flurryID;
	private static String		weixinID;
	private static String		weixinKey;
	//四种频道
	private static String		sortOfActive;
	private static String		sortOfKuso;
	private static String		sortOfXiaoHua;
	private static String		sortOfXiaoTu;
	
	private static String		sortOfVedio;
	
	private static String		qqID;
	private static String		qqKey;
	
	private static String		azID;
	
	private static String		BDid;
	
	private static String		BDkey;
	
	/**
	 * Copies all nineteen values on every call, so calling it again replaces them; getString
	 * resolves each one against the given context's current configuration.
	 */
	public static void Init(Context context) {
		appName = context.getString(R.string.app_name);
		// This value is sent as the appname parameter of the like request in
		// OperatingManager.praise.
		appNameEn = context.getString(R.string.app_name_en);
		adsMogoID = context.getString(R.string.adsmogo_id);
		adsMmadID = context.getString(R.string.adsmmad_id);
		umengID = context.getString(R.string.umeng_id);
		gfanID = context.getString(R.string.gfan_id);
		flurryID = context.getString(R.string.flurry_id);
		weixinID = context.getString(R.string.wx_id);
		weixinKey = context.getString(R.string.wx_key);
		sortOfActive = context.getString(R.string.sort_of_active);
		sortOfKuso = context.getString(R.string.sort_of_kuso);
		sortOfXiaoHua = context.getString(R.string.sort_of_xiaohua);
		sortOfXiaoTu = context.getString(R.string.sort_of_xiaotu);
		sortOfVedio = context.getString(R.string.sort_of_vedio);
		qqID = context.getString(R.string.qq_id);
		qqKey = context.getString(R.string.qq_key);
		azID = context.getString(R.string.az_key);
		BDid = context.getString(R.string.baiduid);
		BDkey = context .getString(R.string.baidukey);
	}

	public static String getSortOfActive() {
		return sortOfActive;
	}

	public static String getSortOfKuso() {
		return sortOfKuso;
	}

	public static String getAppName() {
		return appName;
	}
	
	public static String getAppNameEn() {
		return appNameEn;
	}

	public static String getAdsMogoID() {
		return adsMogoID;
	}

	public static String getAdsMmadID() {
		return adsMmadID;
	}

	public static String getUmengID() {
		return umengID;
	}
	
	public static String getGfanID() {
		return gfanID;
	}

	public static String getFlurryID() {
		return flurryID;
	}

	public static String getWeixinID() {
		return weixinID;
	}
	
	public static String getWeixinKey() {
		return weixinKey;
	}

	public static String getSortOfXiaoHua() {
		return sortOfXiaoHua;
	}

	public static String getSortOfXiaoTu() {
		return sortOfXiaoTu;
	}
	
	public static String getSortOfVedio(){
		return sortOfVedio;
	}

	public static String getQqID() {
		return qqID;
	}

	public static String getQqKey() {
		return qqKey;
	}

	public static String getAzID() {
		return azID;
	}

	public static String getBDid() {
		return BDid;
	}

	public static String getBDkey() {
		return BDkey;
	}
}
