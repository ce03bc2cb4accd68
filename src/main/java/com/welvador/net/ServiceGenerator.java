package com.welvador.net;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds plain Retrofit services for calls that pass a full URL with @Url, such as downloads. The
 * base URL only completes relative paths.
 */
public class ServiceGenerator {
  public static final String API_BASE_URL = "http://localhost/";

  public static <S> S createService(Class<S> serviceClass) {
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(API_BASE_URL)
        .client(new OkHttpClient())
        .build();
    return retrofit.create(serviceClass);
  }
}
