/*
 * Callback with a single method that receives an integer command type.
 */
package com.renletia.XiaoNiMei;

public interface Command {

	public void doEmptyCommand(int type);
}
