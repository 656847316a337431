/*
 * Holds the shared query fields of a request address and joins them into one URL, leaving the
 * request-specific tail to each subclass through addAccurate. Unset fields are appended as the
 * text "null".
 */
package com.renletia.XiaoNiMei.net;

/**
 * 网络相关URL拼装管理
 * 
 */
public abstract class URLManager {
	private static final String TAG = "URLManager";

	// 地址URL
	private String urlPath;
	// 参数APPNAME
	private String appname;
	// 参数OS
	private String os;
	// 参数VERSION
	private String version;

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * URL拼装
	 * 
	 * @return
	 */
	public String createUrl() {
		// Path "/list", appname "a", os "android", version "1" and addAccurate returning "page=2"
		// give "/list?appname=a&os=android&version=1&page=2"; values go in as given.
		StringBuilder resultUrl = new StringBuilder();
		resultUrl.append(getUrlPath()); // 地址
		resultUrl.append("?appname=");
		resultUrl.append(getAppname());
		resultUrl.append("&os=");
		resultUrl.append(getOs());
		resultUrl.append("&version=");
		resultUrl.append(getVersion());
		resultUrl.append("&");
		resultUrl.append(addAccurate());
		

		return resultUrl.toString();
	}

	/**
	 * 对于URL精确部分在继承类里面 URL设置参数
	 * 
	 * @return
	 */
	public abstract String addAccurate();
}
