package com.welvador.net;

import java.io.File;

public class CommonNetParamsConfig {
  public static File mCacheDirFile;
  public static int mCacheAge = 60;
  public static String mCacheDir = "NetCacheData";
  public static int mCacheSize = 1024;
  public static int mTimeOut = 15;
  /**
   * Call this before creating any NetworkBuilder. Builders copy these static fields as their
   * defaults when they are constructed.
   */
  public static void setParams(File cacheDir, NetworkConfig networkConfig) {
    mCacheDirFile = cacheDir;
    mCacheAge = networkConfig.getCacheAge();
    mCacheDir = networkConfig.getCachePath();
    mCacheSize = networkConfig.getCacheSize();
    mTimeOut = networkConfig.getConnTimeout();
  }
}
