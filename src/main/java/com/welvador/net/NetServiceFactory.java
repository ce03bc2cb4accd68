/*
 * Builds Retrofit service proxies over OkHttp clients that stamp a Cache-Control header on every
 * response. getNetService serves Network: it keeps only the scheme and host of the configured URL
 * as the base, sends WebView cookies, and attaches the shared disk cache once
 * Network.initCacheParams has run. getRetrofitNetService builds a client with fixed settings
 * instead.
 */
package com.welvador.net;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetServiceFactory {
  private final static String TAG="NetServiceFactory";

  /**
   * Uses the request's Cache-Control if it has one, else 'public, max-age=' plus the config's
   * cache age; with age 30 that is 'public, max-age=30'.
   */
  private static class CacheControlInterceptor implements Interceptor{
    int mCacheAge = CommonNetParamsConfig.mCacheAge;
    public CacheControlInterceptor(NetworkConfig networkConfig) {
      mCacheAge = networkConfig.getCacheAge();
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
      Request request = chain.request().newBuilder().url(chain.request().url().toString()).build();
      Response originalResponse = chain.proceed(request);
      String cacheControl = request.cacheControl().toString();
      if (TextUtils.isEmpty(cacheControl)) {
        cacheControl = "public, max-age="+mCacheAge;

      }
      Log.i(TAG, " commonlibs.net response data: " + originalResponse.toString());
      // header() replaces any Cache-Control the server sent, while addHeader() adds a Content-type
      // next to any already present.
      return originalResponse.newBuilder()
          .header("Cache-Control", cacheControl)
          .addHeader("Content-type", "application/json")
          .build();
    }
  }
  /**
   * Adds the cookies that Android's WebView CookieManager holds for the request URL; with none
   * stored, the request goes out unchanged.
   */
  private static class CookieInterceptor implements Interceptor{
    @Override
    public Response intercept(Chain chain) throws IOException {
      Request.Builder builder = chain.request().newBuilder();
      String url  = chain.request().url().toString();
      String cookie = CookieManager.getInstance().getCookie(url);
      if (!TextUtils.isEmpty(cookie)) {
        Log.i(TAG, "RequestManager request url: "+url + " with cookie");
        builder.addHeader("cookie",cookie);
      }

      return chain.proceed(builder.build());
    }
  }
  /**
   * Ignores any config: 5 s connect timeout, 30 s cache age, no disk cache, no WebView cookies,
   * and a cookie jar that only logs cookie names. The given URL is used as the base as is.
   */
  public static <T> T getRetrofitNetService(final Class<T> service, String url) {
    NetworkConfig networkConfig = new NetworkConfig.NetworkBuilder().setCacheAge(30).build();
    CacheControlInterceptor cacheControlInterceptor = new CacheControlInterceptor(networkConfig);

    final OkHttpClient client = (new OkHttpClient.Builder())
        .connectTimeout(5, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .addNetworkInterceptor(cacheControlInterceptor)
        .addInterceptor(cacheControlInterceptor)
        .cookieJar(new CookieJar() {
          @Override
          public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            if(!cookies.isEmpty()){
              for(int i =0; i<cookies.size();i++){
                Log.e(TAG," cookie:"+ cookies.get(i).name());
              }
            }
          }

          @Override
          public List<Cookie> loadForRequest(HttpUrl url) {
            return null;
          }
        })
        .build();

    Retrofit retrofit =  new Retrofit.Builder()
        .baseUrl(url)
        .client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build();
    return retrofit.create(service);
  }

  public static <T> T getNetService(final Class<T> service, NetworkConfig networkConfig) {
    String url = networkConfig.getUrl();
    URL u;
    try {
      u = new URL(url);
      String scheme = url.substring(0, url.indexOf("/"));
      url = scheme + "//" + u.getHost();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    CacheControlInterceptor cacheControlInterceptor = new CacheControlInterceptor(networkConfig);
    // The interceptor is added at both levels: the network pass sets the header that the disk
    // cache stores, and the application pass sets it on what the caller gets, cached responses
    // included.
    OkHttpClient client = (new OkHttpClient.Builder())
        .connectTimeout(networkConfig.getConnTimeout(), TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .addNetworkInterceptor(cacheControlInterceptor)
        .addInterceptor(cacheControlInterceptor)
        .addInterceptor(new CookieInterceptor())
        .build();
    // The disk cache is added only after Network.initCacheParams has made it, and every request
    // shares that one cache.
    if (CommonNetParamsConfig.mCacheDirFile != null) {
      client = client.newBuilder().cache(CommonNetParamsConfig.mCache).build();
    }

    // Scalars is registered before Gson so Call<String> gets the raw body text; Retrofit uses the
    // first converter that accepts the type.
    Retrofit retrofit =  new Retrofit.Builder()
        .baseUrl(url)
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build();

    return retrofit.create(service);
  }

}
