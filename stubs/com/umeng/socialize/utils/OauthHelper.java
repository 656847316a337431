// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/** The logged-in uid per platform, for the whole process (one process = one device). */
public class OauthHelper {
	public static final Map<SHARE_MEDIA, String> uids = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);

	public static boolean isAuthenticated(Context context, SHARE_MEDIA media) {
		return uids.containsKey(media);
	}

	/** The profile keys each platform answers with, or null when not logged in. */
	public static Map<String, Object> info(SHARE_MEDIA media) {
		if (!uids.containsKey(media))
			return null;
		Map<String, Object> info = new HashMap<String, Object>();
		String img = "http://joke.example/avatar/" + media.name().toLowerCase() + ".png";
		boolean wx = media == SHARE_MEDIA.WEIXIN;
		info.put("uid", uids.get(media));
		info.put(wx ? "nickname" : "screen_name", "笑友");
		info.put(wx ? "headimgurl" : "profile_image_url", img);
		return info;
	}
}
