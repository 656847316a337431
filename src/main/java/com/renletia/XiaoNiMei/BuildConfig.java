package com.renletia.XiaoNiMei;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renletia.XiaoNiMei";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "com.baidu";
    public static final int VERSION_CODE = 300;
    public static final String VERSION_NAME = "3.0.0";
}
