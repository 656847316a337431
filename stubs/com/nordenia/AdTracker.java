// Stand-in for the bundled ad SDK's missing part (written from its callers).
package com.nordenia;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Keeps the tracked events ("type:event:id") in memory and sends nothing. */
public class AdTracker {
	private static final AdTracker instance = new AdTracker();
	public final List<String> events = new ArrayList<String>();

	public static AdTracker getInstance() {
		return instance;
	}

	public synchronized void track(Context context, String type, String event, String id) {
		events.add(type + ":" + event + ":" + id);
	}
}
