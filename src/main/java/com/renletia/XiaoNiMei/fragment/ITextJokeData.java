/*
 * Declares one callback, taking no arguments, for implementers that handle further data.
 */
package com.renletia.XiaoNiMei.fragment;

public interface ITextJokeData {
	/**
	 * 有更多数据时调用
	 */
	void onDataMore();
}
