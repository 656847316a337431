package com.renletia.XiaoNiMei;

/**
 * One question of the joke point test, read from the asset joke_point_test.xml by PULLJokeParser.
 * Type "2" has a picture at imagePositon in the assets.
 */
public class JokeTestEntity {
	private String id;
	private String type;
	private String iconPosition;
	private String content;
	private String imagePositon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIconPosition(String iconPosition) {
		this.iconPosition = iconPosition;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImagePositon() {
		return imagePositon;
	}

	public void setImagePositon(String imagePositon) {
		this.imagePositon = imagePositon;
	}
}
