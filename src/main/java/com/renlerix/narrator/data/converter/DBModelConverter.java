/*
 * Copies the five user fields between UserInfo and UserRecord. Every record made here gets the key
 * SINGLE_USER_ID, so each converted user has the same key.
 */
package com.renlerix.narrator.data.converter;

import com.renlerix.narrator.data.dbBeans.UserRecord;
import com.renlerix.narrator.data.models.UserInfo;

/**
 * 数据库记录与业务模型之间的转换。只保存一个用户，主键固定为SINGLE_USER_ID
 */
public class DBModelConverter {
    public static final Long SINGLE_USER_ID = 1L;

    public static UserRecord convertUserInfo(UserInfo user) {
        return new UserRecord(SINGLE_USER_ID, user.getType(), user.getUserid(), user.getUsername(),
                user.getUsericon(), user.getUnionId());
    }

    public static UserInfo convertUserRecord(UserRecord record) {
        // The record's id is dropped, since UserInfo carries only the five fields.
        UserInfo user = new UserInfo();
        user.setType(record.getType());
        user.setUserid(record.getUserid());
        user.setUsername(record.getUsername());
        user.setUsericon(record.getUsericon());
        user.setUnionId(record.getUnionId());
        return user;
    }
}
