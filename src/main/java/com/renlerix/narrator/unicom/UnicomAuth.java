/*
 * Wraps a carrier card-authentication SDK in a lazily created singleton and chains its
 * asynchronous steps. initUnicomSDK or checkUnicomValid binds the SDK service and reports card
 * availability through the caller's BindServiceCallback; initUnicomSDK also launches the carrier
 * app when the card is usable. getCardAppEncrypt then asks for encrypted card info. On a success
 * status it passes that info to getUserInfo, which signs the request with an SM3 hash, parses the
 * encrypted user info into a TLV list and releases the service. Results reach the caller through
 * IUnicommCallback, and the static credential fields are shared by every step.
 */
package com.renlerix.narrator.unicom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.mellebex.unicom.autoauthsdk.service.callback.AutoAuthCallback;
import com.welvador.tools.GsonParser;
import com.tools.unicomsdk.UnicomUtil;
import com.tools.unicomsdk.callbacks.BindServiceCallback;
import com.tools.unicomsdk.entity.CardinfoBean;
import com.renlerix.narrator.utils.SM2Utils;
import com.renlerix.narrator.utils.TLV;
import com.renlerix.narrator.utils.UniCommCodeUtils;

import java.util.List;

public class UnicomAuth {

    private static UnicomAuth singleInstance = null;

    private static String appId = "YOUR_UNICOM_APP_ID";
    private static String appSecret = "YOUR_UNICOM_APP_SECRET";
    private static String appName = "智慧导览";
    private static String reqTypeStr = "0007";
    private static int reqType = 7;

    private UnicomAuth(){}

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static UnicomAuth getInstance(){
        if(singleInstance == null){
            synchronized (UnicomAuth.class){
                if(singleInstance == null){
                    singleInstance = new UnicomAuth();
                }
            }
        }
        return singleInstance;
    }

    /**
     * In the getCardAppEncrypt chain, the user-info methods are called only after
     * onCardInfoSuccess. The card methods report the first SDK step and the user methods report
     * the second.
     */
    public interface IUnicommCallback{
        void onCardInfoSuccess(String msg);
        void onCardInfoFail(String msg);
        void onUserInfoSuccess(List<TLV> tlvList);
        void onUserInfoFail(String msg);
    }

    /**
     * The carrier app is launched from inside the bind callback, so it starts only after the SDK
     * reports a usable card.
     */
    public void initUnicomSDK(Application application, Activity activity, BindServiceCallback callback){
        //先检查是否插入了可用的卡
        UnicomUtil.initService(application, new BindServiceCallback() {
            @Override
            public void bindServiceResult(Boolean b) {
                Log.i("unicom", "卡可用性信息：" + b.toString());
                if(b) {
                    callback.bindServiceResult(true);
                    //调起联通APP
                    launchUnicom(activity);
                }else{
                    callback.bindServiceResult(false);
                    Log.i("unicom","联通超级卡不可用");
                }
            }
        });
    }

    /**
     * 检测卡是否可用（调用联通SDK初始化时会返回）
     */
    public void checkUnicomValid(Application application, BindServiceCallback callback){
        //先检查是否插入了可用的卡
        UnicomUtil.initService(application, new BindServiceCallback() {
            @Override
            public void bindServiceResult(Boolean b) {
                Log.i("unicom", "卡可用性信息：" + b.toString());
                // Same availability report as initUnicomSDK, but the carrier app is never
                // launched.
                if(b) {
                    callback.bindServiceResult(true);
                }else{
                    callback.bindServiceResult(false);
                    Log.i("unicom","联通超级卡不可用");
                }
            }
        });
    }

    public void launchUnicom(Context context){
        try {
            // Uses the same static appId, appName and reqType as the authentication calls.
            UnicomUtil.launchUnicomApp(context,appId,appName,reqType);
        }catch (Exception e){
        }
    }

    public void getCardAppEncrypt(Context context, final IUnicommCallback callback){
        // The current epoch time in milliseconds is sent with the card-info request and logged
        // alongside it.
        long timeStamp = System.currentTimeMillis();
        Log.i("unicom", " " + timeStamp);
        try {
            // Exceptions thrown while issuing this request are reported as onCardInfoFail by the
            // outer catch. Exceptions inside the asynchronous result are handled by the inner
            // catch.
            UnicomUtil.getCardAppEncryptInfo(appId, appName,
                    "YOUR_UNICOM_APP_KEY",
                    reqType, timeStamp, new AutoAuthCallback<String>() {

                        @Override
                        public void onComplete(String result) {
                            Log.i("unicom", "卡加密信息：" + result);
                            //cardInfoEnc 是加密的用户手机卡信息
                            boolean cardDone = false;
                            try {
                                CardinfoBean cardinfoBean = GsonParser.parseJson2Object(result, CardinfoBean.class);
                                // Only status "0000" counts as success. A parse error or a null
                                // status ends in onCardInfoFail; an exception after the card
                                // success (the callback or getUserInfo) ends in onUserInfoFail.
                                if (cardinfoBean.getStatus().equals("0000")) {
                                    cardDone = true;
                                    callback.onCardInfoSuccess("卡片加密对接成功");
                                    String cardInfoEnc = cardinfoBean.getCardInfo();
                                    // The same callback object is passed on, so one
                                    // IUnicommCallback receives both stages.
                                    getUserInfo(context,cardInfoEnc,callback);
                                } else {
                                    callback.onCardInfoFail("卡片对接接口失败：" + result);
                                }
                            }catch (Exception e){
                                if (cardDone) {
                                    callback.onUserInfoFail("用户信息获取异常：" + e.getMessage());
                                } else {
                                    callback.onCardInfoFail("卡片对接异常：" + e.getMessage());
                                }
                            }
                        }
                    });
        }catch (Exception e){
            callback.onCardInfoFail("卡片对接失败：" + e.getMessage());
        }
    }

    public void getUserInfo(Context context, String cardInfoEnc, IUnicommCallback callback) {

        // The hash input is appId, then the key, then reqTypeStr, then appSecret. reqTypeStr is
        // the four-character form of reqType (7 becomes "0007"). Changing the order or the padding
        // changes the hash.
        String appInfo = appId
                + "YOUR_UNICOM_APP_KEY"
                + reqTypeStr
                + appSecret;
        String appEncrypt = SM2Utils.sm3Hash(appInfo);
        Log.i("unicom","appEncrypt：" + appEncrypt);

        // This call has no try block here. When reached from getCardAppEncrypt, a thrown exception
        // lands in that method's catch with cardDone true, which reports onUserInfoFail.
        UnicomUtil.getUserEncryptInfo(appId, appName, reqType,
                "YOUR_UNICOM_APP_KEY",
                appEncrypt, cardInfoEnc,
                new AutoAuthCallback<String>() {
                    @Override
                    public void onComplete(String s) {
                        Log.i("unicom", "卡用户信息" + s);
                        try {
                            CardinfoBean cardinfoBean = GsonParser.parseJson2Object(s, CardinfoBean.class);
                            // The user-info response is parsed into the same bean type. Its
                            // cardInfo field carries the encrypted user data.
                            if(cardinfoBean.getStatus().equals("0000")){
                                String userInfoEnc = cardinfoBean.getCardInfo();
                                Log.i("unicom", "userInfoEnc：" + userInfoEnc);
                                // A malformed TLV string throws here, which is reported as
                                // onUserInfoFail and skips the release.
                                List<TLV> tlvList = UniCommCodeUtils.readStr2TLVList(userInfoEnc);
                                // release runs only after a successful user-info result. On the
                                // failure paths the service stays bound unless the caller calls
                                // release() itself.
                                callback.onUserInfoSuccess(tlvList);
                                //使用完成后释放服务
                                UnicomAuth.this.release();
                            }else {
                                callback.onUserInfoFail("用户信息接口失败：" + s);
                            }
                        }catch (Exception e){
                            callback.onUserInfoFail("用户信息获取异常：" + e.getMessage());
                        }

                    }
                });
    }

    /**
     * Any exception from the SDK while releasing is discarded, so calling this twice reports
     * nothing to the caller.
     */
    public void release(){
        try {
            UnicomUtil.release();
        } catch (Exception e) {
        }
    }

}
