/*
 * A serializable joke record that JokeXMLHandler fills from one joke element: string fields plus
 * three int counters. Strings start as "", so a getter returns null only if a setter was given
 * null.
 */
package com.RalveRix.XiaoNiMei;

import java.io.Serializable;

/**
 * 一条笑话；缺少的字段为 "" 或 0
 */
public class JokeData implements Serializable {

	/**
	 * Kept fixed, so that saved instances still read back after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "", name = "", time = "", text = "", imgurl = "", thmurl = "", videourl = "",
			forward = "", commend = "", timestamp = "", rf1 = "", rm1 = "";
	/**
	 * JokeXMLHandler sets these with toInt; they stay 0 when their element is absent or empty.
	 */
	private int commentCount, mark, isHot;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getImgurl() { return imgurl; }
	public void setImgurl(String imgurl) { this.imgurl = imgurl; }
	public String getThmurl() { return thmurl; }
	public void setThmurl(String thmurl) { this.thmurl = thmurl; }
	public String getVideourl() { return videourl; }
	public void setVideourl(String videourl) { this.videourl = videourl; }
	public String getForward() { return forward; }
	public void setForward(String forward) { this.forward = forward; }
	public String getCommend() { return commend; }
	public void setCommend(String commend) { this.commend = commend; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getRf1() { return rf1; }
	public void setRf1(String rf1) { this.rf1 = rf1; }
	public String getRm1() { return rm1; }
	public void setRm1(String rm1) { this.rm1 = rm1; }
	public int getCommentCount() { return commentCount; }
	public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
	public int getMark() { return mark; }
	public void setMark(int mark) { this.mark = mark; }
	public int getIsHot() { return isHot; }
	public void setIsHot(int isHot) { this.isHot = isHot; }
}
