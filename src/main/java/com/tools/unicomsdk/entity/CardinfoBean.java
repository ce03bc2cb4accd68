package com.tools.unicomsdk.entity;

/**
 * The card service result: status ("0000" on success), desc and the card's data.
 */
public class CardinfoBean {
    private String status;
    private String desc;
    private String cardInfo;

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public String getCardInfo() {
        return cardInfo;
    }
}
