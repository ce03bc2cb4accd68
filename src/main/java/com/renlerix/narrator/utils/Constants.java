package com.renlerix.narrator.utils;

/**
 * 全局运行时状态
 */
public class Constants {
    /** 本次运行是否已取得过位置 */
    public static boolean DID_GEO = false;
    /** 本次运行取得的位置 "lat,lng" */
    public static String CUR_GEO = "";
    /** 已加载完成的页面数 */
    public static int finishedPage = 0;
}
