/*
 * One recommended app's name, description, image and link, each "" when missing; MoreAppMgr sets
 * the fields directly.
 */
package com.RalveRix.XiaoNiMei;

/**
 * 推荐的一个应用
 */
public class MoreAppData {

	String name = "", description = "", img = "", link = "";

	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getImg() { return img; }
	public String getLink() { return link; }
}
