// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE, RENREN
}
