/*
 * Holds request settings: URL, tag, connect timeout in seconds, and cache path, age and size. The
 * config keeps its builder rather than a copy, so later builder setters change what the getters
 * return. Builder defaults come from CommonNetParamsConfig when the builder is made.
 */
package com.welvador.net;

public class NetworkConfig {
  private NetworkBuilder mBuilder;

  public String getUrl() {
    return mBuilder.url;
  }

  public String getCachePath() {
    return mBuilder.cachePath;
  }

  public int getCacheAge() {
    return mBuilder.cacheAge;
  }

  public int getCacheSize() {
    return mBuilder.cacheSize;
  }

  public int getConnTimeout() {
    return mBuilder.connTimeout;
  }

  public String getTag() {
    return mBuilder.tag;
  }

  /**
   * Hands out the live builder; Network's URL iteration sets each URL on the caller's config
   * through it.
   */
  public NetworkBuilder builder() {
    return mBuilder;
  }

  public NetworkConfig(NetworkBuilder builder) {
    mBuilder = builder;
  }

  /**
   * Fields left unset keep their defaults; url and tag stay null, and Network then keys a request
   * by its URL.
   */
  public static class NetworkBuilder {
    private String url;
    private String cachePath = CommonNetParamsConfig.mCacheDir;
    private int cacheAge = CommonNetParamsConfig.mCacheAge;
    private int cacheSize = CommonNetParamsConfig.mCacheSize;
    private int connTimeout = CommonNetParamsConfig.mTimeOut;
    private String tag;

    public NetworkConfig build() {
      return new NetworkConfig(this);
    }

    public NetworkBuilder setUrl(String url) {
      this.url = url;
      return this;
    }

    public NetworkBuilder setCachePath(String cachePath) {
      this.cachePath = cachePath;
      return this;
    }

    public NetworkBuilder setCacheAge(int cacheAge) {
      this.cacheAge = cacheAge;
      return this;
    }

    public NetworkBuilder setCacheSize(int cacheSize) {
      this.cacheSize = cacheSize;
      return this;
    }

    public NetworkBuilder setConnTimeout(int connTimeout) {
      this.connTimeout = connTimeout;
      return this;
    }

    public NetworkBuilder setTag(String tag) {
      this.tag = tag;
      return this;
    }
  }
}
