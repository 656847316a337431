/*
 * Downloads a whole URL into memory for the image, app-list and startup loaders.
 */
package com.RalveRix.File;

import com.RalveRix.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FLFile {

	/**
	 * Reads the body in 4096-byte chunks into a byte array. It returns null on a non-200 status or
	 * on any exception, with 10-second connect and read timeouts. The finally block disconnects on
	 * every path.
	 */
	public static byte[] saveURL2Content(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
			is.close();
			return bos.toByteArray();
		} catch (Exception e) {
			ZLog.e("FLFile", "saveURL2Content " + url, e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
