/*
 * Static helpers that read the phone number and this app's versionName. They return null or an
 * empty string instead of throwing.
 */
package com.welvador.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 设备与应用信息
 */
public class EquipmentUtils {

    /**
     * 本机号码，没有权限或卡上没有号码时返回null
     */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this call throws, and the catch turns that into null.
            return tm.getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 当前应用的versionName，取不到时返回空串
     */
    public static String getVersionName(Context context) {
        try {
            // Looks up this app's own package, so the NameNotFoundException path returns an empty
            // string.
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
