// Stand-in for the Umeng analytics SDK (written from its callers).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Keeps the events in memory and sends nothing. */
public class MobclickAgent {
	public static final List<String> events = new ArrayList<String>();

	public static void onEvent(Context context, String id) {
		events.add(id);
	}

	public static void onEvent(Context context, String id, Map<String, String> map) {
		events.add(id + map);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
