/*
 * Builds the user info source: a UserInfoRepo over a UserInfoLocalSource that combines the user
 * record DAO with SPUtils. The repo's second argument is null. The DAO and its database file are
 * created once per process, on first use, and shared after that.
 */
package com.renlerix.narrator.data;

import android.content.Context;

import com.renlerix.narrator.data.dbGenerate.UserRecordDao;
import com.renlerix.narrator.data.userinfo.IUserInfo;
import com.renlerix.narrator.data.userinfo.UserInfoLocalSource;
import com.renlerix.narrator.data.userinfo.UserInfoRepo;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 提供各数据源（用户信息存于SQLite数据库 narrator.db 与SPUtils）
 */
public class DataSourceProvider {
    private static final String DB_NAME = "narrator.db";
    private static UserRecordDao userRecordDao;

    public static IUserInfo provideUserInfoSource(Context context) {
        return UserInfoRepo.getInstance(
                UserInfoLocalSource.getInstance(provideUserRecordDao(context), SPUtils.getInstance(context)), null);
    }

    private static synchronized UserRecordDao provideUserRecordDao(Context context) {
        if (userRecordDao == null) {
            // The application context keeps the database independent of the caller. Version 1 with
            // onCreate only builds the table when the file is first made, so createTable need not
            // check whether it already exists.
            Database db = new DatabaseOpenHelper(context.getApplicationContext(), DB_NAME, 1) {
                @Override
                public void onCreate(Database db) {
                    UserRecordDao.createTable(db, false);
                }
            }.getWritableDb();
            userRecordDao = new UserRecordDao(new DaoConfig(db, UserRecordDao.class));
        }
        return userRecordDao;
    }
}
