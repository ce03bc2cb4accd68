/*
 * Defines the view and presenter contract for pages that host web content. The View side gives the
 * presenter host actions: showing toasts, switching tabs, loading or popping URLs, location
 * requests, QR scanning, login and logout. The Presenter side holds the operations that the view
 * and the page trigger: SMS validation, login, payment, sharing, location refresh and user info.
 * ProfileFragment shows the usual order of calls. It starts a page with an onInit overload,
 * passing its WebView, activity and URL, and it calls onDestroy when it is torn down.
 */
package com.renlerix.narrator.biz.pi;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.renlerix.narrator.biz.base.BasePresenter;
import com.renlerix.narrator.biz.base.BaseView;
import com.renlerix.narrator.data.models.UserInfo;

public interface IBizContract {

    interface View extends BaseView<Presenter> {

        void debugShowToast(String msg);

        Activity getHostActivity();

        //-----View Special Functions start---//

        void gotoTab(int tabId);

        void loadUrl(final String url);

        void popFragment(final String url);

        void popFullFragment(String url);

        void closePop();

        void doLBS();

        /**
         * ProfileFragment implements this, doLBS, logout and closePop as empty methods, so a
         * presenter calling them on that view has no effect.
         */
        void doContinuousLBS(boolean start, int interval, int duration);

        /**
         * ProfileFragment returns false here without doing anything else.
         */
        boolean onBackPressed();

        void logout();

        /**
         * ProfileFragment ignores afterScanPop and starts the scanner with its
         * SCANNING_REQUEST_CODE.
         */
        void doScanQR(int afterScanPop);

        /**
         * In ProfileFragment, type 1 starts the Ali login and any other value starts the
         * Weixin login.
         */
        void login(int type);
        //-----View Special Functions end-----//
    }

    interface Presenter extends BasePresenter {

        //-----Presenter Special Functions start---//
        void debugShowAndLog(String msg);

        void requestCheckValidate(String phoneNum, String validateCode);
        void requestSendValidate(String phoneNum);

        void changeMuseum(String location, String lastMuseumId);

        void fillInValidateCode(String smsContent);

        void locateMuseum(String location);

        void saveUserInfo(UserInfo userInfo);

        void onInit(WebView nativeWeb, Activity activity, String url);

        void onInit(WebView nativeWeb, WebView bgWeb, Activity activity, String url);

        /**
         * ProfileFragment calls this overload with false as the last argument, using its profile
         * URL with the app version name appended.
         */
        void onInit(WebView nativeWeb, Activity activity, String url, boolean forceReload);

        void doshare(String title, String content, String url, String imgUrl, String miniprogram, String userId);

        boolean checkLogin();

        void dologout();

        void dologin(int type, String phoneNum);

        void paySms(String orderInfo);

        void doneSmsPay(String content);

        void reloadPage();

        void refreshLBS(double latitude, double longitude, int method);

        void payWeixin(String prepayId, String timestamp, String nonceStr, String sign, String tradeNo, String entry);

        void payAli(String orderInfo, String entry);

        void loginAli(Context ctx);

        void loginWeixin(Context ctx);

        void noticeQrResult(String qr, boolean isPay, int popType);

        UserInfo getUserInfo();

        void onDestroy();
        //-----Presenter Special Functions end-----//
    }
}
