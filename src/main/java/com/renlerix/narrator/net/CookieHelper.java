/*
 * Static wrappers over the WebView CookieManager: flush persists cookies on API 21 and above and
 * does nothing on older versions, and getCookie returns the cookie string for a domain.
 */
package com.renlerix.narrator.net;

import android.os.Build;
import android.webkit.CookieManager;

public class CookieHelper {
    public static void flush() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        }
    }

    public static String getCookie(String domain) {
        return CookieManager.getInstance().getCookie(domain);
    }
}
