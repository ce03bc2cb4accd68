/*
 * Splits a hex string into consecutive tag, length and value entries.
 */
package com.renlerix.narrator.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联通用户信息解析
 */
public class UniCommCodeUtils {
    /**
     * 把 tag(4位) + 长度(2位，字节数) + 数据 依次相连的十六进制串拆成 TLV 列表
     */
    public static List<TLV> readStr2TLVList(String str) {
        List<TLV> list = new ArrayList<>();
        int i = 0;
        while (i < str.length()) {
            String tag = str.substring(i, i + 4);
            // The length counts bytes, so it is doubled to hex characters. For example, "0001"
            // "02" "ABCD" gives value "ABCD", and i advances by 10. Truncated input throws
            // StringIndexOutOfBoundsException.
            int len = Integer.parseInt(str.substring(i + 4, i + 6), 16) * 2;
            list.add(new TLV(tag, str.substring(i + 6, i + 6 + len)));
            i += 6 + len;
        }
        return list;
    }
}
