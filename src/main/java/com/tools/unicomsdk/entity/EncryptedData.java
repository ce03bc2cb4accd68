package com.tools.unicomsdk.entity;

/**
 * The backend's command for the card and its sign.
 */
public class EncryptedData {
    private String data;
    private String sign;

    public String getData() {
        return data;
    }

    public String getSign() {
        return sign;
    }
}
