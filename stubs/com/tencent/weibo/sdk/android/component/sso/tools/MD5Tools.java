// Stand-in for the Tencent Weibo SDK's MD5Tools (written from its callers).
package com.tencent.weibo.sdk.android.component.sso.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Tools {
	/** The MD5 of the bytes in lower-case hex. */
	public static String getMD5String(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
