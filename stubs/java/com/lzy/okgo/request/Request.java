// Stands in for OkGo's request builder (com.lzy.okgo): parameters go into the query of a GET or
// the form body of a POST, and OkHttp sends it.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

public class Request<T> {

    private final String method;
    private final String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<T> params(String key, Object value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    /** Sends the request; the callback runs on the main thread. */
    public void execute(final AbsCallback<T> callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        if ("GET".equals(method)) {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) u.addQueryParameter(e.getKey(), e.getValue());
            builder.url(u.build()).get();
        } else {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) body.add(e.getKey(), e.getValue());
            builder.url(url).post(body.build());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // Unlike OkGo, whose request also calls the callback's onStart before sending and onFinish
        // after the result, this stub calls only onSuccess or onError, once, on the main thread.
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(new Response<T>(null, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code());
                    T body = callback.convertResponse(raw);
                    main.post(() -> callback.onSuccess(new Response<T>(body, null)));
                } catch (Throwable e) {
                    main.post(() -> callback.onError(new Response<T>(null, e)));
                } finally {
                    raw.close();
                }
            }
        });
    }
}
