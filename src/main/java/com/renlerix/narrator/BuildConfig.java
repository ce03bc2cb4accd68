package com.renlerix.narrator;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.mhbtbj.beeguide";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod0";
    public static final int VERSION_CODE = 86;
    public static final String VERSION_NAME = "4.1.2";//版本号
    public static final int CUR_VERSION = 1;
}
