/*
 * Base address to which every request path in this package is appended.
 */
package com.tools.unicomsdk;

public class Constants {
    public final static String BASE_URL = "https://supersim.wo.cn:40012/profile";
}
