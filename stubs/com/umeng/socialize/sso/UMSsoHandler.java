// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.sso;

import android.content.Intent;

/** A platform's login/share handler; nothing leaves the device. */
public abstract class UMSsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	public void addToSocialSDK() {
	}

	public void setTargetUrl(String url) {
	}
}
