/*
 * Runs third-party login through ShareSDK for Wechat, QQ and SinaWeibo. Each login method first
 * checks that the matching app package is installed, and shows a toast if it is not. Then
 * doLoginFromPlatform clears any stored account, attaches the shared listener and requests the
 * user. The listener passes the outcome to the view: gotUser on success, a failure toast on error,
 * or cancelLogin.
 */
package com.renlerix.narrator.biz.login;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.renlerix.narrator.biz.base.MVPBasePresenter;
import com.renlerix.narrator.utils.AppUtils;

import java.util.HashMap;

public class LoginPresenter extends MVPBasePresenter<ILoginContract.View> implements ILoginContract.Presenter {
    private static final String TAG = "LoginPresenter";
    /**
     * Package names checked with AppUtils.isInstalled before a login is attempted.
     */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String SINA_WEIBO_PACKAGE = "com.sina.weibo";

    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            // gotUser reads the user's id, name and icon from the platform first; only after that
            // is the account removed, so no authorization stays stored after login.
            getView().gotUser(platform);
            platform.removeAccount(true);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            getView().showToast("登录失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            getView().cancelLogin();
            Log.e(TAG,"test login cancel");
        }
    };
    @Override
    public void loginWX(Context context) {
        if (AppUtils.isInstalled(context, WEIXIN_PACKAGE)) {
            doLoginFromPlatform(ShareSDK.getPlatform(Wechat.NAME), false);
        } else {
            getView().showToast("请先安装手机微信");
        }
    }

    @Override
    public void loginQQ(Context context) {
        if (AppUtils.isInstalled(context, QQ_PACKAGE)) {
            doLoginFromPlatform(ShareSDK.getPlatform(QQ.NAME), false);
        } else {
            getView().showToast("请先安装手机QQ");
        }
    }

    @Override
    public void loginWB(Context context) {
        if (AppUtils.isInstalled(context, SINA_WEIBO_PACKAGE)) {
            doLoginFromPlatform(ShareSDK.getPlatform(SinaWeibo.NAME), true);
        } else {
            getView().showToast("请先安装新浪微博");
        }
    }

    /**
     * A null platform returns without any callback, so the view gets no message.
     */
    private void doLoginFromPlatform(Platform platform, boolean isSinaWeibo) {
        if (null == platform) {
            return;
        }
        // Clearing any previous account makes each login authorize again instead of reusing a
        // stored one.
        platform.removeAccount(true);
        platform.setPlatformActionListener(platformActionListener);
        // Gets true only for SinaWeibo and false for the other two.
        platform.SSOSetting(isSinaWeibo);
        // The outcome reaches platformActionListener, which is why the listener is set above
        // before this request.
        platform.showUser(null);
    }
}
