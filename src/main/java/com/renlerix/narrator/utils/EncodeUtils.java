/*
 * Static URL-encoding helper that never returns null.
 */
package com.renlerix.narrator.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 编码工具
 */
public class EncodeUtils {
    /**
     * UTF-8 URL编码，null返回空串
     */
    public static String toURLEncoded(String str) {
        if (str == null) {
            return "";
        }
        try {
            // For example, "a b&c" becomes "a+b%26c", since a space turns into a plus sign.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
