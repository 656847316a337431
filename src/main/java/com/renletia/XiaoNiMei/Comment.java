/*
 * Plain data holder for one comment: id, publish time, user, text, audit status and user head
 * image, accessed through getters and setters.
 */
package com.renletia.XiaoNiMei;

public class Comment {

	private static final String TAG = "Comment";
	/**
	 * Audit states kept in status: 0 unaudited, 1 audited, 2 shield.
	 */
	public static final int COMMENT_STATUS_UNAUDITED = 0;
	public static final int COMMENT_STATUS_AUDITED = 1;
	public static final int COMMENT_STATUS_SHIELD = 2;

	private int id;
	private String pubtime;
	private String pubuser;
	private String content;
	/**
	 * Defaults to the shield status (2), so a comment from either constructor counts as shielded
	 * until setStatus is called.
	 */
	private int status = COMMENT_STATUS_SHIELD;
	private String userHead;

	public Comment() {
	}

	/**
	 * Leaves status at its default and userHead null.
	 */
	public Comment(int id, String pubtime, String pubuser, String content) {
		this.id = id;
		this.pubtime = pubtime;
		this.pubuser = pubuser;
		this.content = content;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getPubTime() {
		return pubtime;
	}

	public void setPubTime(String pubtime) {
		this.pubtime = pubtime;
	}

	public String getPubUser() {
		return pubuser;
	}

	public void setPubUser(String pubuser) {
		this.pubuser = pubuser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserHead(String userHeadUrl) {
		this.userHead = userHeadUrl;
	}

	public String getUserHead() {
		return userHead;
	}
}
