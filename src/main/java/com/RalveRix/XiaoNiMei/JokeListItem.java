/*
 * Pairs one JokeData with a flag saying whether that joke has been liked, for use as a list row.
 */
package com.RalveRix.XiaoNiMei;

/**
 * 列表中的笑话及本次运行中是否已赞
 */
public class JokeListItem {

	private JokeData jokeData;
	/**
	 * False until setEnjoyed is called.
	 */
	private boolean enjoyed;

	public JokeData getJokeData() { return jokeData; }
	public void setJokeData(JokeData jokeData) { this.jokeData = jokeData; }
	public boolean isEnjoyed() { return enjoyed; }
	public void setEnjoyed(boolean enjoyed) { this.enjoyed = enjoyed; }
}
