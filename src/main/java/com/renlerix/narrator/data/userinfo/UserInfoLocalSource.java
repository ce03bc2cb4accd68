/*
 * A database-backed user store, shared as a single instance. The user record goes through
 * DBModelConverter into a single row of mDao, keyed by SINGLE_USER_ID. The user string, museum id
 * and geo values are kept in spUtils under three fixed keys. clearAll only empties mDao; the three
 * spUtils keys keep their values.
 */
package com.renlerix.narrator.data.userinfo;

import android.util.Log;

import com.renlerix.narrator.data.SPUtils;
import com.renlerix.narrator.data.converter.DBModelConverter;
import com.renlerix.narrator.data.dbBeans.UserRecord;
import com.renlerix.narrator.data.dbGenerate.UserRecordDao;
import com.renlerix.narrator.data.models.UserInfo;

public class UserInfoLocalSource implements IUserInfo {
    private static final String TAG = "UserInfoLocalSource";

    private static UserInfoLocalSource INSTANCE;
    /**
     * Static but set in the constructor, so it holds the utils passed to the first getInstance
     * call.
     */
    private static SPUtils spUtils;
    private UserRecordDao mDao;

    private static final String USER_STRING = "User_String";
    private static final String MUSEUM_STRING = "Museum_String";
    private static final String GEO_STRING = "Geo_String";


    private UserInfoLocalSource(UserRecordDao dao, SPUtils utils) {
        mDao = dao;
        spUtils = utils;
    }

    /**
     * Arguments are used only on the first call. Later calls return the same instance and ignore
     * the dao and utils they are given. The check is not synchronized.
     */
    public static UserInfoLocalSource getInstance(UserRecordDao dao, SPUtils utils) {
        if (INSTANCE == null) {
            INSTANCE = new UserInfoLocalSource(dao, utils);
        }
        return INSTANCE;
    }


    @Override
    public void clearAll() {
        mDao.deleteAll();

        Log.e(TAG, "clear all");
    }

    @Override
    public void saveUserInfo(UserInfo user) {
        UserRecord record = DBModelConverter.convertUserInfo(user);
        // Replaces any earlier row with the same key, so saving twice keeps one user.
        mDao.insertOrReplace(record);
    }

    @Override
    public UserInfo getUserInfo() {
        // Only the SINGLE_USER_ID row is ever read, so the store holds at most one user.
        UserRecord record = mDao.load(DBModelConverter.SINGLE_USER_ID);
        if (record != null) {
            return DBModelConverter.convertUserRecord(record);
        } else {
            // This form never returns null. With no row, it returns a user whose id is "0".
            UserInfo nullUser = new UserInfo();
            nullUser.setUserid("0");
            return nullUser;
        }
    }

    @Override
    public void getUserInfo(IGetUserInfoCallback callback) {
        UserRecord record = mDao.load(DBModelConverter.SINGLE_USER_ID);
        if (record != null) {
            callback.onGetUserInfo(DBModelConverter.convertUserRecord(record));
        } else {
            // Unlike the direct form, this one reports a missing row as a failure instead of
            // returning a "0" user.
            callback.onGetUserInfoFailed("no userinfo in db");
        }
    }

    @Override
    public void setUserString(String data) {
        spUtils.saveData(USER_STRING, data);
    }

    @Override
    public String getUserString() {
        // Returns "" when the key has never been saved; getMuseumId and getGeo do the same.
        return spUtils.getString(USER_STRING, "");
    }

    @Override
    public String getMuseumId() {
        return spUtils.getString(MUSEUM_STRING, "");
    }

    @Override
    public void saveMuseumId(String id) {
        spUtils.saveData(MUSEUM_STRING, id);
    }

    @Override
    public String getGeo() {
        return spUtils.getString(GEO_STRING, "");
    }

    @Override
    public void saveGeo(String data) {
        spUtils.saveData(GEO_STRING, data);
    }

}
