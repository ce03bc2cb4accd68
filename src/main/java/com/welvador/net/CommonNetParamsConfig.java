package com.welvador.net;

import java.io.File;

import okhttp3.Cache;

public class CommonNetParamsConfig {
  public static File mCacheDirFile;
  /**
   * The one disk cache in mCacheDir, made by setParams and shared by every request.
   */
  public static Cache mCache;
  public static int mCacheAge = 60;
  public static String mCacheDir = "NetCacheData";
  /**
   * In bytes, as the disk cache reads it: 1024 KB.
   */
  public static int mCacheSize = 1024 * 1024;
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
    mCache = new Cache(new File(cacheDir, mCacheDir), mCacheSize);
  }
}
