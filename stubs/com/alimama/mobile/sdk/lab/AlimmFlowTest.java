// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.mobile.sdk.lab;

public interface AlimmFlowTest {
	void onConfigDataReady(Object configData);

	void onRequestDataReady(Object request);

	void onResponseDataReady(Object response);

	void onReportDataReady(String[] urls);
}
