/*
 * Extracts the modulus of the public key in the app's signing certificate. getPublicKey asks
 * getSign for the first signature of this app's installed package, found by matching the name from
 * getAppPackageName. It parses that signature as an X.509 certificate and cuts the modulus out of
 * the key's string form.
 */
package com.tools.unicomsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class BaseUtils {

    /**
     * 获取应用包名
     */
    private static String getAppPackageName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays empty when the package lookup fails, so callers get an empty string rather than
        // null.
        String pkgName = "";
        try {
            packageInfo = packageManager
                    .getPackageInfo(context.getPackageName(), 0);
            pkgName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    /**
     * 获取应用数字签名
     */
    private static byte[] getSign(Context context) {
        PackageManager packageManager = context.getPackageManager();
        byte[] signArray = null;
        // Scans all installed packages with their signature data and picks the one that matches
        // this app; signArray stays null if none matches.
        List<PackageInfo> packages = packageManager
                .getInstalledPackages(PackageManager.GET_SIGNATURES);
        String appPackageName = getAppPackageName(context);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(appPackageName)) {
                // Only the first signature is used, even if the package has several.
                signArray = packageInfo.signatures[0].toByteArray();
                break;
            }
        }
        return signArray;
    }

    /**
     * 获取应用签名公钥的模数
     */
    public static String getPublicKey(Context context) {
        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    getSign(context));
            X509Certificate x509Certificate = (X509Certificate) certificateFactory
                    .generateCertificate(inputStream);
            String pubKey = x509Certificate.getPublicKey().toString();
            // Takes the text between the end of modulus= (eight characters, hence +8) and
            // ,publicExponent. For a string ending in modulus=abc,publicExponent=10001 the result
            // is abc.
            return pubKey.substring(pubKey.indexOf("modulus=") + 8, pubKey.indexOf(",publicExponent"));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        // Reached when the certificate cannot be parsed, so the caller gets null.
        return null;
    }
}
