/*
 * Turns system broadcasts into EventBus events. onReceive first maps the intent action to an
 * integer code, then posts one event object on the default bus for that code. Time ticks become
 * TimeChangeEvent and date changes become DateChangeEvent. Both wifi connection changes and
 * signal-strength changes collapse into one NetChangeEvent. Any other action leaves the code at -1
 * and posts nothing.
 */
package com.welvador.tools.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.greenrobot.eventbus.EventBus;

public class StateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "StateChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = -1;
        switch (intent.getAction()) {
            case Intent.ACTION_TIME_TICK:
                type = 0;
                break;
            case Intent.ACTION_DATE_CHANGED:
                type = 1;
                break;
            //wifi断开和连接会触发
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                type = 2;
                break;
            //WiFi信号强度变化会触发
            case WifiManager.RSSI_CHANGED_ACTION:
                type = 3;
                break;
        }
        // Example: RSSI_CHANGED_ACTION sets type 3, which falls through the empty case 2 label
        // into the NetChangeEvent post.
        switch (type) {
            case 0:
                EventBus.getDefault().post(new StateChangeReceiver.TimeChangeEvent());
                break;
            case 1:
                EventBus.getDefault().post(new StateChangeReceiver.DateChangeEvent());
                break;
            case 2:
            case 3:
                //如果是WIFI状态改变，发送WIFI状态发送变为事件
                EventBus.getDefault().post(new StateChangeReceiver.NetChangeEvent());
                break;
        }

    }

    /**
     * The event classes carry no fields; they only signal that a change happened.
     */
    public static class NetChangeEvent {
    }

    public static class TimeChangeEvent {
    }

    public static class DateChangeEvent {
    }
}
