// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
