/*
 * Adds nothing; the static setUrl and install of its superclass are reachable through this name.
 */
package com.renletia.XiaoNiMei.utils;

public class AutoInstall extends com.RalveRix.utils.AutoInstall {
}
