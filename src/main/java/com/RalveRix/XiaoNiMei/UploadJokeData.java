/*
 * A user-uploaded joke with an id, name, text, time string and int status. The strings start as
 * null and the status as 0. name has a setter but no getter.
 */
package com.RalveRix.XiaoNiMei;

/**
 * 用户上传的笑话；time 为毫秒时间戳字符串，status 为审核状态
 */
public class UploadJokeData {

	private String id, name, text, time;
	private int status;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public void setName(String name) { this.name = name; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}
