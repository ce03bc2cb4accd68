/*
 * Pairs the login view and presenter: the presenter offers one login call per platform, each
 * taking a Context, and reports back through gotUser, showToast or cancelLogin.
 */
package com.renlerix.narrator.biz.login;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import com.renlerix.narrator.biz.base.BasePresenter;
import com.renlerix.narrator.biz.base.BaseView;

/**
 * 登录模块的MVP接口
 */
public interface ILoginContract {
    interface View extends BaseView<Presenter> {
        void gotUser(Platform platform);
        void showToast(String text);
        void cancelLogin();
    }

    interface Presenter extends BasePresenter{

        void loginWX(Context context);

        void loginQQ(Context context);

        void loginWB(Context context);
    }
}
