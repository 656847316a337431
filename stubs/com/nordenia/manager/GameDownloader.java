// Stand-in for the bundled ad SDK's missing part (written from its callers).
package com.nordenia.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

/**
 * Records a download in prefs "ningmob_downloads" under "package:<pn>" and "download_id:<id>"
 * (the keys MyReceiver reads) and hands it to DownloadManager, to be saved as Download/<pn>.apk.
 */
public class GameDownloader {
	private static GameDownloader instance;
	private final Context context;
	private boolean notify;

	private GameDownloader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GameDownloader getInstance(Context context) {
		if (instance == null)
			instance = new GameDownloader(context);
		return instance;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public void start(String pn, String id, String url, String type) {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		long did = dm.enqueue(new DownloadManager.Request(Uri.parse(url))
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, pn + ".apk"));
		SharedPreferences.Editor e = context.getSharedPreferences("ningmob_downloads", 0).edit();
		for (String key : new String[] { "package:" + pn, "download_id:" + did })
			e.putString(key + ":ad_id", id).putString(key + ":ad_type", type);
		e.putBoolean("isnotifydownload", notify).commit();
	}
}
