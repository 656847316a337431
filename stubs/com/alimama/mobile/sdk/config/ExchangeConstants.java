// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.mobile.sdk.config;

import com.alimama.mobile.sdk.lab.AlimmFlowTest;

public class ExchangeConstants {
	public static AlimmFlowTest alimmFlowTest;
}
