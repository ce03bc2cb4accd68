package com.tools.unicomsdk.entity;

/**
 * The card service result: status ("0000" on success) and the card's data.
 */
public class CardinfoBean {
    private String status;
    private String cardInfo;

    public String getStatus() {
        return status;
    }

    public String getCardInfo() {
        return cardInfo;
    }
}
