/*
 * One USER_RECORD row: an id key plus a type and four strings. The no-argument constructor and
 * setters fill a record field by field, while the full constructor builds one from UserInfo values
 * in DBModelConverter.
 */
package com.renlerix.narrator.data.dbBeans;

/**
 * 数据库中的用户记录（表 USER_RECORD）
 */
public class UserRecord {
    /**
     * A Long, so it can be null until a key is set; DBModelConverter always sets it to 1.
     */
    private Long id;
    /**
     * A plain int, so it is 0 in a record built by the no-argument constructor until setType runs.
     */
    private int type;
    private String userid;
    private String username;
    private String usericon;
    private String unionId;

    public UserRecord() {
    }

    public UserRecord(Long id, int type, String userid, String username, String usericon, String unionId) {
        this.id = id;
        this.type = type;
        this.userid = userid;
        this.username = username;
        this.usericon = usericon;
        this.unionId = unionId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
