/*
 * Server reply for authorizationForRead; null data sends that method down its failure branch.
 */
package com.tools.unicomsdk.entity;

public class EncryptedDataRes extends BaseRes {
    private EncryptedData data;

    public EncryptedData getData() {
        return data;
    }

    public void setData(EncryptedData data) {
        this.data = data;
    }
}
