// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every share succeeds (200); a login completes when asked for and lasts until deleteOauth.
 * Results arrive later on the main looper, as from the real screens.
 */
public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	public String shareContent;
	public UMediaObject shareMedia;

	public SocializeConfig getConfig() {
		return config;
	}

	public SocializeEntity getEntity() {
		return entity;
	}

	public void setShareContent(String text) {
		shareContent = text;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public void setShareImage(UMImage image) {
		shareMedia = image;
	}

	public void registerListener(SnsPostListener l) {
		config.listeners.add(l);
	}

	public void unregisterListener(SnsPostListener l) {
		config.listeners.remove(l);
	}

	/** The share board's first choice, WeiXin, is taken. */
	public void openShare(Activity activity, boolean forceLogin) {
		// The real openShare shows a share board where the user picks a platform. Here WeiXin is
		// reported at once with 200 to a copy of the registered listeners, and nothing is posted
		// anywhere.
		share(SHARE_MEDIA.WEIXIN, new ArrayList<SnsPostListener>(config.listeners));
	}

	public void openShare(Activity activity, SnsPostListener l) {
		List<SnsPostListener> all = new ArrayList<SnsPostListener>(config.listeners);
		all.add(l);
		share(SHARE_MEDIA.WEIXIN, all);
	}

	/** Reports to the passed listener only. */
	public void directShare(Context context, SHARE_MEDIA media, SnsPostListener l) {
		List<SnsPostListener> one = new ArrayList<SnsPostListener>();
		one.add(l);
		share(media, one);
	}

	private void share(final SHARE_MEDIA media, final List<SnsPostListener> ls) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (SnsPostListener l : ls) {
				l.onStart();
				l.onComplete(media, 200, entity);
			}
		});
	}

	/**
	 * Unlike the real SDK, no login screen opens, and onError and onCancel are never called. The
	 * uid is built from the platform name, so QQ gives "qq_user".
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA media, final UMAuthListener l) {
		new Handler(Looper.getMainLooper()).post(() -> {
			l.onStart(media);
			String uid = media.name().toLowerCase() + "_user";
			OauthHelper.uids.put(media, uid);
			Bundle value = new Bundle();
			value.putString("uid", uid);
			l.onComplete(value, media);
		});
	}

	/** 200 with the profile while logged in, -101 otherwise. */
	public void getPlatformInfo(Context context, final SHARE_MEDIA media, final UMDataListener l) {
		final Map<String, Object> info = OauthHelper.info(media);
		new Handler(Looper.getMainLooper()).post(() -> {
			l.onStart();
			l.onComplete(info == null ? -101 : 200, info);
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA media, final SocializeClientListener l) {
		OauthHelper.uids.remove(media);
		new Handler(Looper.getMainLooper()).post(() -> {
			l.onStart();
			l.onComplete(200, entity);
		});
	}
}
