// Stands in for OkGo's callback base (com.lzy.okgo): converts the raw response and reports the
// result.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.e("OkGo", "request failed", response.getException());
    }
}
