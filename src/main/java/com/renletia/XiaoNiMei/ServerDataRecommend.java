/*
 * Behaves exactly as ServerDataRandom, sharing its endpoint, parsing and stored try counter.
 */
package com.renletia.XiaoNiMei;

public class ServerDataRecommend extends ServerDataRandom {

	public ServerDataRecommend(DataManager manager, String n, Type t) {
		super(manager, n, t);
	}
}
