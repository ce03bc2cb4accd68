/*
 * Reads the active network from ConnectivityManager to report whether one is connected and whether
 * it is WIFI or Ethernet. It reads WifiManager for a 0 to 4 signal level. A missing service or
 * missing network gives false or 0 rather than an exception.
 */
package com.welvador.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前网络连接的类型与WIFI信号强度
 */
public class NetStateUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // isWifi and isEthernet check only the network type, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isEthernet(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * WIFI信号等级 0-4，4最强
     */
    public static int getNetStrongLevel(Context context) {
        // The application context is used for WifiManager so the service is not tied to an
        // activity.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null) {
            return 0;
        }
        // RSSI maps to five buckets, 0 to 4. For example, -50 dBm gives 4 and -100 dBm gives 0.
        return WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }
}
