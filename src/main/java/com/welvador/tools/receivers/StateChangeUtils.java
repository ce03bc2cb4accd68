/*
 * Registers and unregisters one shared StateChangeReceiver against a given context. The register
 * filter holds only ACTION_TIME_TICK, so of the four actions the receiver handles, only minute
 * ticks reach it through this path. Exceptions from either call are swallowed silently.
 */
package com.welvador.tools.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * @Description 系统状态广播监听，EventBus用
 */
public class StateChangeUtils {

    /**
     * A single static instance, so unregister removes the same object that register added.
     */
    private static StateChangeReceiver stateChangeReceiver = new StateChangeReceiver();

    public static void unregisterStateReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            //unregisterReceiver： 取消注册的一个广播接收者
            context.unregisterReceiver(stateChangeReceiver);
        } catch (Exception e) {

        }
    }

    public static void registerStateReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            //将StateChangeReceiver通过IntentFilter过滤器 注册到安卓系统中去
            context.registerReceiver(stateChangeReceiver, filter);
        } catch (Exception e) {

        }
    }
}
