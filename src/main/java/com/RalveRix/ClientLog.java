/*
 * Builds a query string of URL-encoded key/value pairs and sends it as a GET request to a fixed
 * log address on a new thread. createLog starts each log with the app name, version and OS,
 * copying the static values at that moment. Call setAppname and setAppversion before createLog for
 * those values to appear.
 */
package com.RalveRix;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ClientLog {

	public static final String LOG_URL = "http://clientlog.server.example/ClientLog";

	private static String appname = "";
	private static String appversion = "";

	private StringBuilder params = new StringBuilder();

	public static void setAppname(String name) {
		appname = name;
	}

	public static void setAppversion(String version) {
		appversion = version;
	}

	public static ClientLog createLog() {
		ClientLog log = new ClientLog();
		log.add("appname", appname).add("version", appversion).add("os", "android");
		return log;
	}

	/**
	 * The first pair is opened with "?" and each later one with "&", so params stays a valid
	 * query. A null value is sent as an empty string, and an encoding error is only logged.
	 */
	private ClientLog add(String key, String value) {
		try {
			params.append(params.length() == 0 ? "?" : "&").append(URLEncoder.encode(key, "UTF-8"))
					.append("=").append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (Exception e) {
			ZLog.e("ClientLog", "encode", e);
		}
		return this;
	}

	public ClientLog setDatatype(String datatype) {
		return add("datatype", datatype);
	}

	public ClientLog setDataitem(String dataitem) {
		return add("dataitem", dataitem);
	}

	public ClientLog setAttrs(String key, String value) {
		return add(key, value);
	}

	/**
	 * The async flag is not read: the request always runs on a new thread, and this call returns
	 * at once. The stream is opened and closed without reading the body, which is enough to make
	 * the request. Any failure is logged with the full URL.
	 */
	public void send(boolean async) {
		final String finalUrl = LOG_URL + params;
		ZLog.v("ClientLog", "send url request:" + finalUrl);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(finalUrl).openConnection();
					conn.setUseCaches(false);
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setRequestMethod("GET");
					conn.getInputStream().close();
					conn.disconnect();
				} catch (Exception e) {
					ZLog.e("ClientLog", "send url request failed:" + finalUrl + " E:" + e.toString());
				}
			}
		}).start();
	}
}
