/*
 * Bean filled through setters after a login; id can be set, but this class has no getter for it,
 * so only platform, name and imgHeard can be read back.
 */
package com.renletia.XiaoNiMei.user;

/**
 * A third-party login's user: platform ("qq"/"sina"/"weixin"), nickname and portrait url.
 */
public class UserInfo {
	private String id;
	private String platform;
	private String name;
	private String imgHeard;

	public void setId(String id) {
		this.id = id;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgHeard() {
		return imgHeard;
	}

	public void setImgHeard(String imgHeard) {
		this.imgHeard = imgHeard;
	}
}
