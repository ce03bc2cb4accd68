package com.renlerix.narrator.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlerix.narrator.data.dbGenerate.UserRecordDao;
import com.renlerix.narrator.data.userinfo.IUserInfo;
import com.renlerix.narrator.data.userinfo.UserInfoLocalSource;
import com.renlerix.narrator.data.userinfo.UserInfoRepo;

import org.greenrobot.greendao.database.StandardDatabase;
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
            SQLiteDatabase db = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    UserRecordDao.createTable(new StandardDatabase(db), false);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
            userRecordDao = new UserRecordDao(new DaoConfig(new StandardDatabase(db), UserRecordDao.class));
        }
        return userRecordDao;
    }
}
