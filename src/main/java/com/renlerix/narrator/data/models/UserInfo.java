/*
 * Mutable bean describing a signed-in user: a login type code, user id, user name, icon and union
 * id. Its fields carry the same names as the UserRecord values the USER_RECORD table stores,
 * though nothing here converts between the two.
 */
package com.renlerix.narrator.data.models;

/**
 * 登录用户信息。type: 0 微信, 1 支付宝, 2 手机号, -1 其他
 */
public class UserInfo {
    private int type;
    private String userid;
    private String username;
    private String usericon;
    private String unionId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
