/*
 * Extends Universal Image Loader's downloader so that each HTTP connection it opens for an image
 * sends the cookie CookieHelper holds for that URL.
 */
package com.renlerix.narrator.image;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.renlerix.narrator.net.CookieHelper;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 图片下载器：请求图片时带上网页中登录得到的Cookie
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        String cookie = CookieHelper.getCookie(url);
        // A null or empty cookie adds no header, and the request goes out without one.
        if (!TextUtils.isEmpty(cookie)) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }
}
