/*
 * GET calls taking a full URL, returning the body as text or raw bytes.
 */
package com.welvador.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface NetStringService {
  @GET()
  Call<String> getStringResult(@Url String url);

  @GET()
  Call<ResponseBody> downloadFile(@Url String url);

}
