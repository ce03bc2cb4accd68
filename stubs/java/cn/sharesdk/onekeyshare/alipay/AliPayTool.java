// Stand-in for the Alipay pay and sign-in helper of the one-key share module (not served by any
// registry). Payment is billing and sign-in is a service, neither is rebuilt: every payment answers
// "not paid" (onAliPayFailed, with the order's biz_content as the result so the caller can read
// its out_trade_no) and every sign-in fails.
package cn.sharesdk.onekeyshare.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AliPayTool {
    public interface IAliPayCallback {
        void onAliPayInfo(String payResultJSON);

        void onAliPayFailed(String payResultJSON, String message);
    }

    public interface IAliLoginCallback {
        void onAliGetUserInfo(AuthResult authResult);

        void onAliGerUserInfoFailed(String message);
    }

    public AliPayTool(Context context) {
    }

    public void payV2Prod(Activity activity, String orderInfo, final IAliPayCallback callback) {
        String biz = "{}";
        for (String pair : orderInfo == null ? new String[0] : orderInfo.split("&")) {
            if (pair.startsWith("biz_content=")) {
                try {
                    biz = URLDecoder.decode(pair.substring("biz_content=".length()), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    biz = pair.substring("biz_content=".length());
                }
            }
        }
        final String result = biz;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAliPayFailed(result, "Alipay is not available: the order is not paid");
            }
        });
    }

    public void authV2Prod(Activity activity, String authInfo, final IAliLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAliGerUserInfoFailed("Alipay sign-in is not available");
            }
        });
    }
}
