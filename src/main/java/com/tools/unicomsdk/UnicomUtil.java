/*
 * Client side of the card authorization flow, wrapping the card auth service singleton.
 * initService has to run first: it initializes OkGo and SmartCard with the application and relays
 * the binding result. launchUnicomApp hands a card random number to an external app through a
 * custom URL scheme. getCardAppEncryptInfo and getUserEncryptInfo read data from the card, and
 * getUserEncryptInfo passes the card public key on to UnicomBackUtil.authorizationForRead. release
 * frees the service at the end.
 */
package com.tools.unicomsdk;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.mellebex.unicom.autoauthsdk.core.IBindServiceCallback;
import com.mellebex.unicom.autoauthsdk.core.SmartCard;
import com.mellebex.unicom.autoauthsdk.service.UnicomAuthService;
import com.mellebex.unicom.autoauthsdk.service.callback.AutoAuthCallback;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.tools.unicomsdk.callbacks.BindServiceCallback;
import com.tools.unicomsdk.entity.CardinfoBean;
import com.tools.unicomsdk.entity.LaunchUnicomAppBean;

public class UnicomUtil {

    /**
     * Setup order is OkGo, which any request in UnicomBackUtil needs, then SmartCard, then the
     * service bind. The bind's Boolean result is passed straight to callback.
     */
    public static void initService(Application application, final BindServiceCallback callback){
        OkGo.getInstance().init(application);
        SmartCard.getInstance().init(application);
        UnicomAuthService.Companion.getInstance().initService(new IBindServiceCallback() {
            @Override
            public void bindServiceResult(Boolean result) {
                callback.bindServiceResult(result);
            }
        });
    }

    public static void launchUnicomApp(final Context context, final String appId, final String appName,final int reqType){
        UnicomAuthService.Companion.getInstance().readCardAppRandomNumber(new AutoAuthCallback<String>() {
            @Override
            public void onComplete(String result) {
                // The card random number in cardInfo becomes the encrypt parameter of the page
                // URL.
                CardinfoBean bean = new Gson().fromJson(result,CardinfoBean.class);
                // t1 is the current time in whole seconds; for example, 12345678 ms gives 12345.
                String openUrl = "https://edop_unicom?appid=YOUR_APP_ID&publishType=2&path=index.html#/?act=auth" +
                        "&appId=" + appId +
                        "&appName=" + appName +
                        "&encrypt=" + bean.getCardInfo() +
                        "&t1=" + (System.currentTimeMillis()/1000) +
                        "&reqType="+reqType;
                // Only openType and openUrl carry values; title and actCode are empty strings.
                LaunchUnicomAppBean launchBean = new LaunchUnicomAppBean("url","",openUrl,"");
                Log.e("aaa"," openUrl= "+openUrl);
                Log.e("aaa"," jsonstring= "+new Gson().toJson(launchBean));
                try {
                    // Uri.encode percent-encodes the bean's JSON, so it fits as a single open
                    // query value in the scheme URI.
                    String url = "chinaunicom://?open=" + Uri.encode(new Gson().toJson(launchBean));
                    Log.e("aaa", "url = " + url);
                    // ACTION_VIEW lets the system pick the app that handles this scheme. If there
                    // is none, startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // This callback runs off the main thread, where a toast cannot be made.
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(context, "检查到您手机未安装联通app，请安装后使用该功能", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Passes t1 through as given and forwards the card service's result string to callback
     * unchanged.
     */
    public static void getCardAppEncryptInfo(String appId, String appName,String appPK,int reqType,Long t1, AutoAuthCallback callback){
        UnicomAuthService.Companion.getInstance().readCardAppEncryptInfo(appId, appName, appPK, reqType,t1, new AutoAuthCallback<String>() {
            @Override
            public void onComplete(String result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Works in two steps. First the card public key is read. Then its cardInfo goes to
     * authorizationForRead as pkc, with appPK as pkaInput, appEncryptInfo as parametersDigest and
     * cardAppEncryptInfo as encMessage.
     */
    public static void getUserEncryptInfo(final String appId, final String appName, final int reqType, final String appPK, final String appEncryptInfo, final String cardAppEncryptInfo, final AutoAuthCallback callback){
        UnicomAuthService.Companion.getInstance().readCardPublicKey(new AutoAuthCallback<String>() {
            @Override
            public void onComplete(String result) {
                CardinfoBean bean = new Gson().fromJson(result,CardinfoBean.class);
                UnicomBackUtil.authorizationForRead(appId,appName,appPK,bean.getCardInfo(),reqType,appEncryptInfo,cardAppEncryptInfo,callback);
            }
        });
    }

    /**
     * Ends the flow by releasing the auth service singleton that initService bound.
     */
    public static void release(){
        UnicomAuthService.Companion.getInstance().release();
    }

}
