// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
