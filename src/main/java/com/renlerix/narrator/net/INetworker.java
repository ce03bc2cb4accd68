/*
 * Declares the app's server calls: museum lookup and switching by location, phone code login,
 * payment check, file download and share report. Each one reports its outcome through an
 * INetworkCallback rather than a return value.
 */
package com.renlerix.narrator.net;

import com.welvador.net.INetworkCallback;

public interface INetworker {
    // 请求博物馆
    void requestMuseum(String geo, String version, INetworkCallback callback);
    // 切换博物馆
    void changeMuseum(String geo, String lastId, String version, INetworkCallback callback);
    // 获取登录验证码
    void requestValidate(String phone, INetworkCallback callback);
    // 使用手机号码登录和注册
    void requestLoginPhone(String phone, String code, INetworkCallback callback);
    // 检查支付结果
    void checkPayResult(String id, INetworkCallback callback);
    // 下载文件
    void download(String dir, String url, INetworkCallback callback);

    /**
     * 反馈分享结果
     */
    void reportShareSuccess(String type, String userId, INetworkCallback callback);
}
