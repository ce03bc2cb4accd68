/*
 * Immutable pair of a tag string and a hex value string, produced when UniCommCodeUtils splits a
 * tag-length-value string.
 */
package com.renlerix.narrator.utils;

/**
 * 用户信息项：tag 为属性类型，value 为数据（十六进制）
 */
public class TLV {
    private final String tag;
    private final String value;

    public TLV(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
