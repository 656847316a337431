// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/** Holds the registered share listeners; no SSO screen is ever opened, so no handler answers a request code. */
public class SocializeConfig {
	public final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

	public void closeToast() {
	}

	public void setDefaultShareLocation(boolean on) {
	}

	public void setShareSms(boolean on) {
	}

	public void setShareMail(boolean on) {
	}

	public void removePlatform(SHARE_MEDIA media) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void cleanListeners() {
		listeners.clear();
	}
}
