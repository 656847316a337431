// Stand-in for the Baidu ad SDK (written from its callers).
package com.baidu.mobads;

public class AdView {
	public void destroy() {
	}
}
