/*
 * Asks the system to install an apk: setUrl stores a path in one static field shared by all
 * callers, and install later opens whatever path was stored last.
 */
package com.RalveRix.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AutoInstall {

	private static String mPath;

	public static void setUrl(String path) {
		mPath = path;
	}

	public static void install(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Before any setUrl the path is null and new File(null) throws NullPointerException; the
		// MIME type marks the file as an Android package archive.
		intent.setDataAndType(Uri.fromFile(new File(mPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
