/*
 * A contract for a user store: a user record read either directly or through a callback, plus
 * three string values (user string, museum id, geo), each with its own getter and saver.
 */
package com.renlerix.narrator.data.userinfo;

import com.renlerix.narrator.data.IBaseDataSource;
import com.renlerix.narrator.data.models.UserInfo;

public interface IUserInfo extends IBaseDataSource {

    void saveUserInfo(UserInfo user);

    UserInfo getUserInfo();

    void getUserInfo(IGetUserInfoCallback callback);

    /**
     * An implementation reports the result through exactly one of these two methods.
     */
    interface IGetUserInfoCallback {
        void onGetUserInfo(UserInfo user);
        void onGetUserInfoFailed(String msg);
    }

    void setUserString(String data);

    String getUserString();

    String getMuseumId();

    void saveMuseumId(String id);

    String getGeo();

    void saveGeo(String data);
}
