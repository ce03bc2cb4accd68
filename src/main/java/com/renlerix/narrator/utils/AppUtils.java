/*
 * Static helpers that check whether a package is installed, by asking PackageManager for its info,
 * and that show long or short toasts.
 */
package com.renlerix.narrator.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * 应用相关工具
 */
public class AppUtils {

    /**
     * 指定包名的应用是否已安装
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details. NameNotFoundException is the only signal
            // that the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
