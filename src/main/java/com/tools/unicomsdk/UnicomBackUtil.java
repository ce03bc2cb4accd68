/*
 * Server side of the card authorization flow, built on OkGo requests to the Constants base
 * address. authorizationForRead posts the app and card parameters and hands the returned encrypted
 * data and sign to the card auth service. It passes the service's result string to the caller,
 * then reports the outcome through notifyReadData. Failures reach the caller as a JSON AuthResult
 * with code -1, and the SmartCard channel is closed. UnicomUtil.initService initializes OkGo,
 * which these requests use.
 */
package com.tools.unicomsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellebex.unicom.autoauthsdk.core.SmartCard;
import com.mellebex.unicom.autoauthsdk.service.UnicomAuthService;
import com.mellebex.unicom.autoauthsdk.service.bean.AuthResult;
import com.mellebex.unicom.autoauthsdk.service.callback.AutoAuthCallback;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tools.unicomsdk.callbacks.JsonCallback;
import com.tools.unicomsdk.entity.BaseRes;
import com.tools.unicomsdk.entity.CardinfoBean;
import com.tools.unicomsdk.entity.EncryptedDataRes;

public class UnicomBackUtil {

    public static void isUserHasAuth(Context context){
    }

    /**
     * Parameters are sent as form fields of a POST, and JsonCallback parses the JSON body into
     * EncryptedDataRes. UnicomUtil.getUserEncryptInfo calls this with the card public key as pkc.
     */
    public static void authorizationForRead(String appId, String appName,String pkaInput,String pkc,int reqType,String parametersDigest,String encMessage, AutoAuthCallback callback){
        OkGo.<EncryptedDataRes>post(Constants.BASE_URL + "/party/authorizationForRead")
                .tag("")
                .params("appId",appId)
                .params("appName",appName)
                .params("pkaInput",pkaInput)
                .params("pkc",pkc)
                .params("reqType",reqType)
                .params("parametersDigest",parametersDigest)
                .params("encMessage",encMessage)
                .execute(new JsonCallback<EncryptedDataRes>() {
                    @Override
                    public void onSuccess(Response<EncryptedDataRes> response) {

                        // When the response has no data, or the request fails, callback gets a
                        // failed status and the card channel is closed.
                        if(response.body().getData()!=null) {
                            // The response's inner data and sign go to the card service together
                            // with the original reqType. The service's result is forwarded to the
                            // caller unchanged before the report is sent, so the caller does not
                            // wait on notifyReadData.
                            UnicomAuthService.Companion.getInstance().getUserEncryptInfo(response.body().getData().getData(), reqType, response.body().getData().getSign(), new AutoAuthCallback<String>() {
                                @Override
                                public void onComplete(String result) {
                                    CardinfoBean bean = new Gson().fromJson(result, CardinfoBean.class);
                                    callback.onComplete(result);
                                    // pkc is reported as the mobile field and the SDK version is
                                    // fixed at 1. success is true only when the card status equals
                                    // 0000.
                                    notifyReadData(pkc, appId,appName, "1", bean.getCardInfo(), bean.getStatus().equals("0000"));
                                }
                            });
                        }else{
                            Log.e("aaa", response.body().getMessage());
                            // The server message is wrapped as an AuthResult with code -1 and
                            // serialized, so on this path the caller also receives a JSON string.
                            callback.onComplete(new Gson().toJson(new AuthResult("-1", String.valueOf(response.body().getMessage()), null)));
                            SmartCard.closeChannel();
                        }
                    }

                    @Override
                    public void onError(Response<EncryptedDataRes> response) {
                        super.onError(response);
                        Log.e("aaa", "error = " + response.body());
                        // On this path the exception text, not the body, becomes the message.
                        callback.onComplete(new Gson().toJson(new AuthResult("-1", String.valueOf(response.getException()), null)));
                        SmartCard.closeChannel();
                    }
                });
    }

    /**
     * Reports a read attempt to the server as a GET with query parameters. A null or empty
     * envMessage is sent as an empty string. The response is only logged, and nothing is returned
     * to the caller.
     */
    public static void notifyReadData(String phone,String appId,String appName,String SDKVersion,String envMessage,boolean success){
        OkGo.<BaseRes>get(Constants.BASE_URL+"/party/notifyReadData")
                .tag("")
                .params("mobile",phone)
                .params("appId",appId)
                .params("appName",appName)
                .params("SDKVersion",SDKVersion)
                .params("envMessage",TextUtils.isEmpty(envMessage)? "" : envMessage)
                .params("success",success)
                .execute(new JsonCallback<BaseRes>() {
                    @Override
                    public void onSuccess(Response<BaseRes> response) {
                        Log.e("aaa", "success = " + response.body());
                    }

                    @Override
                    public void onError(Response<BaseRes> response) {
                        super.onError(response);
                        Log.e("aaa", "error = " + response.body());
                    }
                });
    }
}
