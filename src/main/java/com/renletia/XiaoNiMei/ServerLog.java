package com.renletia.XiaoNiMei;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.RalveRix.ZLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Class ServerLog.
 */
@Deprecated
public class ServerLog {

	/** The instance. */
	private static ServerLog instance = null;

	/** The instance lock. */
	private static Object instanceLock = new Object();

	/** The version string. */
	private String versionString;

	/** The version number. */
	private int versionNumber;

	/** The http user agent. */
	private String httpUserAgent;

	/** The fixed url prefix. */
	private String fixedUrlPrefix;

	/** The inited. */
	private boolean inited;

	/**
	 * Gets the single instance of ServerLog.
	 * 
	 * @return single instance of ServerLog
	 */
	public static ServerLog getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new ServerLog();
				}
			}
		}
		return instance;
	}

	/**
	 * Instantiates a new server log.
	 */
	private ServerLog() {
		versionString = "";
		versionNumber = 0;
		httpUserAgent = "";
		fixedUrlPrefix = "";
		inited = false;
	}

	/**
	 * Initializes the user agent and url prefix once.
	 * 
	 * @param context
	 *            the context
	 */
	public void Init(Context context) {
		if (inited) {
			return;
		}
		inited = true;

		try {
			PackageManager packMgr = context.getPackageManager();
			PackageInfo packInfo = packMgr.getPackageInfo(
					context.getPackageName(), 0);
			versionString = packInfo.versionName;
			versionNumber = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// use default
		}
		httpUserAgent = "Android Client App/" + ResValue.getAppNameEn() + " ver/" + versionString
				+ "(" + versionNumber + ")";
		fixedUrlPrefix = "http://clientlog.server.example/logUrl.svr?appname=" + ResValue.getAppNameEn() + "&os=android";
	}

	/**
	 * Sends the http request on a background thread.
	 * 
	 * @param paramStr
	 *            the param string
	 */
	public void Send(String paramStr) {
		final String finalUrl = fixedUrlPrefix + paramStr;
		ZLog.v("ServerLog", "send url request:" + finalUrl);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL u = new URL(finalUrl);
					conn = (HttpURLConnection) u
							.openConnection();
					conn.setUseCaches(false);
					conn.setDefaultUseCaches(false);
					// set time-out to 5 seconds
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);

					HttpURLConnection.setFollowRedirects(true);
					conn.setInstanceFollowRedirects(true);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("User-Agent", httpUserAgent);
					conn.getInputStream().close();
					conn.disconnect();
				} catch (Exception e) {
					ZLog.e("ServerLog", "send url request failed:" + finalUrl
							+ " E:" + e.toString());
					if (conn != null)
						conn.disconnect();
				}
			}
		});
		thread.start();
	}

	public void SendForRandom(String paramStr) {
		final String finalUrl = fixedUrlPrefix + paramStr;
		ZLog.v("ServerLog", "send url request:" + finalUrl);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL u = new URL(finalUrl);
					conn = (HttpURLConnection) u
							.openConnection();
					conn.setUseCaches(false);
					conn.setDefaultUseCaches(false);
					// set time-out to 5 seconds
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);

					HttpURLConnection.setFollowRedirects(true);
					conn.setInstanceFollowRedirects(true);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("User-Agent", httpUserAgent);
					conn.getInputStream().close();
					conn.disconnect();
				} catch (Exception e) {
					ZLog.e("ServerLog", "send url request failed:" + finalUrl
							+ " E:" + e.toString());
					if (conn != null)
						conn.disconnect();
				}
			}
		});
		thread.start();
	}
}
