/*
 * Logs each uncaught exception with the name of its thread. It then passes the exception to the
 * default handler that was in place when the single instance was built.
 */
package com.renlerix.narrator.basic;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕捉：记录未捕获的异常，再交给系统原有的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        // Captured once, at the first getInstance.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "uncaught exception in " + t.getName(), e);
        // With no earlier default handler, the exception is only logged.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
