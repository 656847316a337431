// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.bean;

public class SocializeEntity {
	public String mCustomID;
}
