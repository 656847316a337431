/*
 * Hashes the UTF-8 bytes of a string through RalveRix.md5sum; a null string throws
 * NullPointerException.
 */
package com.RalveRix.utils;

import com.RalveRix.RalveRix;

import java.nio.charset.StandardCharsets;

public class MD5Util {

	public static String MD5Encode(String str) {
		return RalveRix.md5sum(str.getBytes(StandardCharsets.UTF_8));
	}
}
