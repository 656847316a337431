/*
 * Static helpers: a stable device id, the app version name, toasts from any thread, string cutting
 * and MD5 hex. app must be set before showToast is called, because it is the toast's context.
 */
package com.RalveRix;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.UUID;

public class RalveRix {

	public static Application app;

	/**
	 * Uses ANDROID_ID. When that is null or empty, it falls back to a random UUID with its dashes
	 * removed (32 hex characters), saved in private preferences on first use. Later calls then
	 * return the same saved id.
	 */
	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			android.content.SharedPreferences sp = context.getSharedPreferences("ralverix_device", Context.MODE_PRIVATE);
			id = sp.getString("id", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("id", id).commit();
			}
		}
		return id;
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			ZLog.e("RalveRix", "getAppVersionName", e);
			return "";
		}
	}

	/**
	 * Off the main thread, the toast is posted to the main looper, because Toast must be shown
	 * from a looper thread.
	 */
	public static void showToast(final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Keeps at most n characters: ("abcdef", 3) gives "abc", and a null or shorter string is
	 * returned unchanged.
	 */
	public static String CutString(String str, int n) {
		if (str == null || str.length() <= n) return str;
		return str.substring(0, n);
	}

	/**
	 * Prints two lowercase hex digits per digest byte, 32 characters in all; b & 0xff turns a byte
	 * of -1 into 255, printed as "ff". Returns null if MD5 is unavailable.
	 */
	public static String md5sum(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
