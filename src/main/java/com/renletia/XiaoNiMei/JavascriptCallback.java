/*
 * Gives page JavaScript two methods: Hello returns "Hello,world!" followed by its argument, and
 * Debug passes text to ZLog.d.
 */
package com.renletia.XiaoNiMei;

import android.webkit.JavascriptInterface;

import com.RalveRix.ZLog;

public class JavascriptCallback {
	
	@JavascriptInterface
	public String Hello(String strVal) {
		String strResult = new String("Hello,world!");
		return strResult + strVal;
	}
	
	@JavascriptInterface
	public void Debug(String strInfo) {
		ZLog.d("JavascriptCallback", strInfo);
	}
}
