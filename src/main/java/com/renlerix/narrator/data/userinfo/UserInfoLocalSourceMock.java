package com.renlerix.narrator.data.userinfo;

import com.renlerix.narrator.data.converter.DBModelConverter;
import com.renlerix.narrator.data.dbBeans.UserRecord;
import com.renlerix.narrator.data.dbGenerate.UserRecordDao;
import com.renlerix.narrator.data.models.UserInfo;

public class UserInfoLocalSourceMock implements IUserInfo{

    private static UserInfoLocalSourceMock INSTANCE;
    private UserRecordDao mDao;

    private UserInfoLocalSourceMock(UserRecordDao dao) {
        mDao = dao;
    }

    /**
     * Only the first call's dao is kept; later calls return the same instance.
     */
    public static UserInfoLocalSourceMock getInstance(UserRecordDao dao) {
        if (INSTANCE == null) {
            INSTANCE = new UserInfoLocalSourceMock(dao);
        }
        return INSTANCE;
    }

    @Override
    public void clearAll() {
        // Empties mDao, but this has no effect on what getUserInfo returns.
        mDao.deleteAll();
    }

    @Override
    public void saveUserInfo(UserInfo user) {
        UserRecord record = DBModelConverter.convertUserInfo(user);
        mDao.insertOrReplace(record);
    }

    @Override
    public UserInfo getUserInfo() {
        // A new record is built on each call, so each call returns a separate UserInfo with the
        // same mock values.
        UserRecord record = new UserRecord();
        record.setUserid("mock fakeid");
        record.setUsername("mock fakename");
        record.setUsericon("mock fakeicon");
        return DBModelConverter.convertUserRecord(record);
    }

    @Override
    public void getUserInfo(IGetUserInfoCallback callback) {
        UserRecord record = new UserRecord();
        record.setUserid("mock fakeid");
        record.setUsername("mock fakename");
        record.setUsericon("mock fakeicon");
        // Always succeeds; onGetUserInfoFailed is never called here.
        callback.onGetUserInfo(DBModelConverter.convertUserRecord(record));
    }

    @Override
    public void setUserString(String data) {

    }

    @Override
    public String getUserString() {
        // Returns null, not the "" that the database-backed source gives for a missing value, so
        // callers must check for null.
        return null;
    }

    @Override
    public String getMuseumId() {
        return null;
    }

    /**
     * Does nothing, so a later getMuseumId still returns null.
     */
    @Override
    public void saveMuseumId(String id) {

    }

    @Override
    public String getGeo() {
        return null;
    }

    @Override
    public void saveGeo(String data) {

    }
}
