/*
 * Mutable holder of a message's title, content text and long id, with public fields and no logic.
 */
package com.melvirex.common;

public class ReceiveResult {

	public String content;
	public String title;
	public long messageId;
}
