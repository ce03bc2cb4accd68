/*
 * A user store that wraps another IUserInfo and caches the user record in memory. The isDirty flag
 * and the cache field decide whether a read is served from memory or passed to the wrapped source.
 * Saving or clearing marks the cache dirty so that the next read reloads it. The three string
 * values are passed straight through with no caching. Only the first getInstance call's source and
 * cleaner are kept.
 */
package com.renlerix.narrator.data.userinfo;

import com.renlerix.narrator.data.datacleaner.IDataCleaner;
import com.renlerix.narrator.data.models.UserInfo;

public class UserInfoRepo implements IUserInfo{
    private static String TAG = "UserInfoRepo";

    private static UserInfoRepo INSTANCE;
    private final IUserInfo mLocalDataSource;
    private final IDataCleaner mDataCleaner;

    /**
     * Starts true, so the very first read of either form goes to the wrapped source.
     */
    private boolean isDirty = true;
    private UserInfo cache;

    private UserInfoRepo(IUserInfo localsource, IDataCleaner cleaner) {
        mLocalDataSource = localsource;
        mDataCleaner = cleaner;
    }

    public static UserInfoRepo getInstance(IUserInfo localsource, IDataCleaner cleaner) {
        if (INSTANCE == null) {
            INSTANCE = new UserInfoRepo(localsource, cleaner);
        }

        return INSTANCE;
    }

    /**
     * Builds a new "0" user on each call, matching what UserInfoLocalSource returns when it has no
     * row.
     */
    private UserInfo getNullUserInfo() {
        UserInfo nullUser = new UserInfo();
        nullUser.setUserid("0");
        return nullUser;
    }

    @Override
    public void clearAll() {
        // The cache is reset before the source is cleared, so no read after clearAll can serve the
        // old user. setUserString goes through this class to the source and overwrites the stored
        // user string with "".
        cache = null;
        isDirty = true;
        mLocalDataSource.clearAll();
        setUserString("");
    }

    @Override
    public void saveUserInfo(UserInfo user) {
        mLocalDataSource.saveUserInfo(user);
        // The cache briefly holds a "0" placeholder. isDirty makes the next getUserInfo, of
        // either form, reload the saved user and replace it.
        cache = getNullUserInfo();

        isDirty = true;
    }


    @Override
    public UserInfo getUserInfo() {
        // When dirty, the result from the source is cached and the flag is cleared. A source that
        // has no row gives the "0" user, and that user then stays cached until the next save or
        // clear.
        if (isDirty) {
            cache = mLocalDataSource.getUserInfo();
            isDirty = false;
        }

        // Only reached when the wrapped source returned null, so this form never returns null.
        if (cache == null) {
            cache = getNullUserInfo();
        }
        return cache;
    }

    @Override
    public void getUserInfo(IGetUserInfoCallback callback) {
        // A non-null cache is served unless isDirty, so the "0" placeholder left by saveUserInfo
        // is not.
        if (cache != null && !isDirty) {
            // If a direct getUserInfo found no record, cache holds the "0" user with isDirty
            // false, so that user is passed to onGetUserInfo here.
            callback.onGetUserInfo(cache);
        } else {
            mLocalDataSource.getUserInfo(new IGetUserInfoCallback() {
                @Override
                public void onGetUserInfo(UserInfo user) {
                    // A user with an empty id counts as missing: the cache is dropped and the
                    // caller gets a failure instead of the user.
                    if (user == null || user.getUserid().isEmpty()) {
                        cache = null;
                        callback.onGetUserInfoFailed("null data in db");
                    } else {
                        cache = user;
                        isDirty = false;
                        callback.onGetUserInfo(user);
                    }
                }

                @Override
                public void onGetUserInfoFailed(String msg) {
                    // The cache and isDirty are left as they were, so the next call asks the
                    // source again.
                    callback.onGetUserInfoFailed(msg);
                }
            });
        }

    }

    @Override
    public void setUserString(String data) {
        // This value and the ones below skip the cache; each read and write goes straight to the
        // wrapped source.
        mLocalDataSource.setUserString(data);
    }

    @Override
    public String getUserString() {
        return mLocalDataSource.getUserString();
    }

    @Override
    public String getMuseumId() {
        return mLocalDataSource.getMuseumId();
    }

    @Override
    public void saveMuseumId(String id) {
        mLocalDataSource.saveMuseumId(id);
    }

    @Override
    public String getGeo() {
        return mLocalDataSource.getGeo();
    }

    @Override
    public void saveGeo(String data) {
        mLocalDataSource.saveGeo(data);
    }
}
