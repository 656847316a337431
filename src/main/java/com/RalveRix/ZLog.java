/*
 * Wraps android.util.Log so that every call can be muted at once through the public logState flag,
 * which starts true.
 */
package com.RalveRix;

import android.util.Log;

public class ZLog {

	/**
	 * Read on each call, so a change applies from the next log line.
	 */
	public static boolean logState = true;

	public static void d(String tag, String msg) {
		if (logState) Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (logState) Log.d(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		if (logState) Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (logState) Log.e(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (logState) Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (logState) Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (logState) Log.w(tag, msg);
	}
}
