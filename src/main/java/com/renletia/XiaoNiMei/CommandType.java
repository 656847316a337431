/*
 * Integer command codes kept as static constants.
 */
package com.renletia.XiaoNiMei;

public class CommandType {

	public final static int Main_XIAOHUA = 2;
	public final static int GAME_REFRESH = 3;
	public final static int GAME_ACTIVITY = 4;
	
	/**
	 * These three are boxed Integer, so == between two Integers compares references.
	 */
	public final static Integer GAME_REFRESH_ACTIVITY = 5;
	public final static Integer Main_RESIDE = 6;
	public final static Integer KUSO_GAMEACTIVITY = 7;
	
	public final static int KUSOREFRESH = 1;	// main activity 
}
