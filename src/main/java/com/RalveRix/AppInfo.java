/*
 * Keeps the English app name and the version name in one shared instance; Init fills both, and
 * until it runs each getter returns an empty string.
 */
package com.RalveRix;

import android.content.Context;

public class AppInfo {

	private static AppInfo instance = new AppInfo();
	private String appNameEn = "";
	private String appVersionName = "";

	public static AppInfo getInstance() {
		return instance;
	}

	/**
	 * appNameRes is not read; only the English name resource and the package version name are
	 * loaded.
	 */
	public void Init(Context context, int appNameRes, int appNameEnRes) {
		appNameEn = context.getString(appNameEnRes);
		appVersionName = RalveRix.getAppVersionName(context);
	}

	public String getAppNameEn() {
		return appNameEn;
	}

	public String getAppVersionName() {
		return appVersionName;
	}
}
