/*
 * Sends the app's server requests as GET URLs built by string concatenation from a mutable base
 * domain. The static URL prefixes start from a default domain, and updateDomain rebuilds them from
 * the domain saved under "key_cur_domain". Requests made before updateDomain runs use the default.
 * Each request method appends its query values to one prefix and hands the URL to
 * Network.getRequest with the shared config, while download goes directly to Network.download.
 */
package com.renlerix.narrator.net;

import android.content.Context;
import android.util.Log;

import com.welvador.net.INetworkCallback;
import com.welvador.net.Network;
import com.welvador.net.NetworkConfig;
import com.renlerix.narrator.data.SPUtils;

public class MyNetworker implements INetworker {
    private static final String TAG = "MyNetworker";

    /**
     * Every prefix below copies DOMAIN's value when it is built, so changing DOMAIN alone does not
     * move them; updateDomain rebuilds them.
     */
    public static String DOMAIN = "https://www.portal.example/apiv2";

    public static String URL_UPDATE_4_DOMAIN = DOMAIN + "/index/appinitial.html?os=android&version=";
    public static String URL_PROFILE = DOMAIN + "/index/myinfo.html?os=android&version=";
    public static String URL_SCAN = DOMAIN + "/index/scan.html?os=android&version=";
    public static String URL_DISCOVER = DOMAIN + "/index/discovery.html?os=android&version=";
    public static String URL_INDEX = DOMAIN + "/index/index.html?os=android&version=";
    /**
     * Uses its own host and is the one URL that updateDomain does not rebuild.
     */
    public static String URL_SHOP = "https://shop.portal.example/h5/#/home/index";
    public static String GET_MUSEUM_BY_LOCATION = DOMAIN + "/index/getgeomuseum.html?location=";
    public static String CHANGE_MUSEUM_BY_LOCATION = DOMAIN + "/index/changegeomuseum.html?location=";

    public static String GOTO_MUSEUM_URL = DOMAIN + "/index/index.html?os=android&museumid=";

    public static String SCAN_QR_RESULT_URL = DOMAIN + "/index/scanresult.html?os=android&str=";
    public static String GET_ALIPAY_RESULT_URL = DOMAIN + "/pay/alipayappresult.html?";
    public static String GET_WXPAY_RESULT_URL = DOMAIN + "/pay/weixinpayappresult.html?";
    public static String GET_SMSPAY_RESULT_URL = DOMAIN + "/pay/phonepayappresult.html?";
    public static String GET_VALIDATE_URL = DOMAIN + "/login/getphonecode.html?";
    public static String GET_PHONE_LOGIN_URL = DOMAIN + "/login/phoneregister.html?";
    public static String CHECK_PAY_RESULT_URL = DOMAIN + "/pay/checkpay.html?";
    public static String GET_REPORT_SHARE_SUCCESS_URL = DOMAIN + "/index/sharesuccess.html?";

    public static String GET_SHOP_INIT_URL = DOMAIN + "/login/nftinitial.html?";
    public static String GET_BLE_GUIDE_URL = DOMAIN + "/mp/bluetoothguide.html?museumid=";
    public static String GET_BLE_EXHIBIT_URL = DOMAIN + "/mp/exhibit?id=";

    /**
     * 读取当前保存的域名，并据此更新所有的地址
     */
    public static void updateDomain(Context context) {
        // When no domain has been saved, this falls back to the same default as the field
        // initializer, so the URLs stay unchanged.
        DOMAIN = SPUtils.getInstance(context)
                .getString("key_cur_domain", "https://www.portal.example/apiv2");

        Log.i(TAG, " updateDomain: " + DOMAIN);

        URL_UPDATE_4_DOMAIN = DOMAIN + "/index/appinitial.html?os=android&version=";
        URL_INDEX = DOMAIN + "/index/index.html?os=android&version=";
        URL_PROFILE = DOMAIN + "/index/myinfo.html?os=android&version=";
        URL_SCAN = DOMAIN + "/index/scan.html?os=android&version=";
        URL_DISCOVER = DOMAIN + "/index/discovery.html?os=android&version=";

        GET_MUSEUM_BY_LOCATION = DOMAIN + "/index/getgeomuseum.html?location=";
        CHANGE_MUSEUM_BY_LOCATION = DOMAIN + "/index/changegeomuseum.html?location=";

        GOTO_MUSEUM_URL = DOMAIN + "/index/index.html?os=android&museumid=";

        SCAN_QR_RESULT_URL = DOMAIN + "/index/scanresult.html?os=android&str=";
        GET_ALIPAY_RESULT_URL = DOMAIN + "/pay/alipayappresult.html?";
        GET_WXPAY_RESULT_URL = DOMAIN + "/pay/weixinpayappresult.html?";
        GET_SMSPAY_RESULT_URL = DOMAIN + "/pay/phonepayappresult.html?";
        GET_VALIDATE_URL = DOMAIN + "/login/getphonecode.html?";
        GET_PHONE_LOGIN_URL = DOMAIN + "/login/phoneregister.html?";
        CHECK_PAY_RESULT_URL = DOMAIN + "/pay/checkpay.html?";
        GET_REPORT_SHARE_SUCCESS_URL = DOMAIN + "/index/sharesuccess.html?";

        GET_SHOP_INIT_URL = DOMAIN + "/login/nftinitial.html?";
        GET_BLE_GUIDE_URL = DOMAIN + "/mp/bluetoothguide.html?museumid=";
        GET_BLE_EXHIBIT_URL = DOMAIN + "/mp/exhibit?id=";
    }

    /**
     * Every request gets the same configuration: only the URL and a connect timeout of 5.
     */
    private NetworkConfig getNetworkConfig(String url) {
        return new NetworkConfig.NetworkBuilder()
                .setUrl(url)
                .setConnTimeout(5)
                .build();
    }

    private void sendRequest(String url, INetworkCallback callback) {
        // The result arrives through the callback. This log line runs as soon as the request has
        // been handed off.
        Network.getRequest(getNetworkConfig(url), callback);
        Log.i(TAG, " sendRequest\n " + url);
    }

    public void request4Domain(String version, INetworkCallback callback) {
        // The prefix ends with "version=", so the value goes straight on. For example, "2.1" gives
        // .../appinitial.html?os=android&version=2.1.
        String url = URL_UPDATE_4_DOMAIN + version;
        sendRequest(url, callback);
    }

    public void requestShopInit(INetworkCallback callback) {
        sendRequest(GET_SHOP_INIT_URL, callback);
    }

    public void requestBleMuseumInit(String id, INetworkCallback callback) {
        // The id is appended straight after "museumid=".
        sendRequest(GET_BLE_GUIDE_URL + id, callback);
    }

    public void requestBleExhibitnit(String id, INetworkCallback callback) {
        sendRequest(GET_BLE_EXHIBIT_URL + id, callback);
    }

    @Override
    public void requestMuseum(String location, String version, INetworkCallback callback) {
        // For example, location "39.9,116.4" and version "2.1" give
        // .../getgeomuseum.html?location=39.9,116.4&os=android&version=2.1.
        String url = GET_MUSEUM_BY_LOCATION
                + location
                + "&os=android&version=" + version;
        sendRequest(url, callback);
    }

    @Override
    public void changeMuseum(String location, String lastId, String version, INetworkCallback callback) {
        // Same form as requestMuseum, with the previous museum's id appended last as lastid.
        String url = CHANGE_MUSEUM_BY_LOCATION
                + location
                + "&os=android&version=" + version
                + "&lastid=" + lastId;
        sendRequest(url, callback);
    }

    @Override
    public void requestValidate(String phone, INetworkCallback callback) {
        // These prefixes end in "?", so the first parameter follows directly with no "&".
        String param = "phonenum=" + phone;
        sendRequest(GET_VALIDATE_URL + param, callback);
    }

    @Override
    public void requestLoginPhone(String phone, String code, INetworkCallback callback) {
        String param = "phonenum=" + phone + "&code=" + code;
        sendRequest(GET_PHONE_LOGIN_URL + param, callback);
    }

    @Override
    public void checkPayResult(String id, INetworkCallback callback) {
        String param = "id=" + id;
        sendRequest(CHECK_PAY_RESULT_URL + param, callback);
    }

    @Override
    public void download(String dir, String url, INetworkCallback callback) {
        // Network.download takes the url before the dir, the reverse of this method's parameter
        // order.
        Network.download(url, dir, callback);
    }

    @Override
    public void reportShareSuccess(String type, String userId, INetworkCallback callback) {
        // For example, type "1" and userId "42" give .../sharesuccess.html?type=1&userid=42.
        String param = "type=" + type + "&userid=" + userId;
        sendRequest(GET_REPORT_SHARE_SUCCESS_URL + param, callback);
    }
}
