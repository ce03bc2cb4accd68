/*
 * Wraps one private SharedPreferences file, narrator_sp, opened once per process from the first
 * context passed in. Later calls ignore their context and return the same instance.
 */
package com.renlerix.narrator.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装，单例
 */
public class SPUtils {
    private static final String SP_NAME = "narrator_sp";
    private static SPUtils instance;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        // The application's attachBaseContext already reads settings, before getApplicationContext()
        // answers.
        Context app = context.getApplicationContext();
        sp = (app != null ? app : context).getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SPUtils(context);
        }
        return instance;
    }

    /**
     * 按值的类型保存，支持String、Boolean
     */
    public void saveData(String key, Object data) {
        // Booleans are stored as booleans and everything else as its toString, so an int 3 becomes
        // "3" and must be read back with getString. A null value stores a null string, which
        // SharedPreferences treats as removing the key.
        SharedPreferences.Editor editor = sp.edit();
        if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else {
            editor.putString(key, data == null ? null : data.toString());
        }
        // apply writes to disk in the background, while the new value is readable at once.
        editor.apply();
    }

    /**
     * Reading a key that was saved as a Boolean throws ClassCastException.
     */
    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
