// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.mobile.sdk.config;

public abstract class MmuProperties {
	public enum ACCT {
		VIEW
	}
}
