/*
 * A started service that downloads the URL from the "url" extra to the path from the "file" extra
 * on a ThreadUtils worker. When that download ends, it stops itself for the start id. It writes to
 * a .tmp file beside the target and renames that file only after the whole body is written. An
 * exception deletes the temp file.
 */
package com.RalveRix.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.RalveRix.ZLog;
import com.RalveRix.thread.ThreadUtils;
import com.RalveRix.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载 url 到 file。file 为目录时存为 目录/MD5(url).apk（ReadServerConfig 之后按此名查找并安装）。
 */
public class DownFileService extends Service {

	private static final String TAG = "DownFileService";

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind and must start the service instead.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		File f = new File(intent.getStringExtra("file"));
		// A directory /d with a URL whose MD5 is h gives /d/h.apk. Any other path, including one
		// that does not exist yet, is used as it is.
		final File target = f.isDirectory() ? new File(f, MD5Util.MD5Encode(url) + ".apk") : f;
		ThreadUtils.executor(new Runnable() {
			@Override
			public void run() {
				download(url, target);
				// stopSelf(startId) stops the service only when no later start has arrived, so
				// overlapping downloads can each finish.
				stopSelf(startId);
			}
		});
		// START_NOT_STICKY means a killed process does not restart the service, so an interrupted
		// download is not resumed.
		return START_NOT_STICKY;
	}

	private void download(String url, File target) {
		File tmp = new File(target.getAbsolutePath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A non-200 status logs the code and returns before the temp file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				ZLog.e(TAG, "download failed: " + url + " code " + conn.getResponseCode());
				return;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) fos.write(buf, 0, n);
			fos.close();
			is.close();
			// 下载完成后才改名，ReadServerConfig 只看到完整的文件
			tmp.renameTo(target);
			ZLog.d(TAG, "download done: " + target);
		} catch (Exception e) {
			ZLog.e(TAG, "download failed: " + url, e);
			// The target is left untouched, and removing the partial temp file lets a later
			// attempt start afresh.
			tmp.delete();
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
