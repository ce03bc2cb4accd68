// Stands in for the OkGo HTTP library (com.lzy.okgo), which is not served: the members this
// project calls, handing the HTTP work on to OkHttp.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.Request;

import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static <T> Request<T> get(String url) {
        return new Request<>("GET", url);
    }

    public static <T> Request<T> post(String url) {
        return new Request<>("POST", url);
    }
}
