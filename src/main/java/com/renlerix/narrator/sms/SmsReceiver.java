/*
 * Turns each incoming SMS broadcast into events on the default EventBus. onReceive accepts only
 * the received and deliver SMS actions. It reads the "pdus" extra from the intent and rebuilds
 * every PDU as an SmsMessage. It then posts one SmsEvent per message, carrying the originating
 * address and the body.
 */
package com.renlerix.narrator.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.renlerix.narrator.events.SmsEvent;

import org.greenrobot.eventbus.EventBus;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * 短信广播的Action
     * "android.provider.Telephony.SMS_RECEIVED"
     */
    public static final String SMS_RECEIVED_ACTION = Telephony.Sms.Intents.SMS_RECEIVED_ACTION;

    public static final String SMS_DELIVER_ACTION = Telephony.Sms.Intents.SMS_DELIVER_ACTION;

    private static final String TAG = "SmsReceiver";
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Log.i(TAG, "SMSReceiver, isOrderedBroadcast()=" + isOrderedBroadcast());
        Log.i(TAG, "SmsReceiver onReceive...接收短信执行了......");

        String action = intent.getAction();
        // Any other action is ignored, as is a bundle without PDUs; in both cases nothing is
        // posted.
        if (SMS_RECEIVED_ACTION.equals(action) || SMS_DELIVER_ACTION.equals(action)) {
            Log.i(TAG, "SmsReceiver onReceive...开始接收短信.....");
            // 短信Bundle保存了Sms的pud格式消息
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // 获取到短信的内容, 是一个数组; pud是一种短信的协议, 是以 byte 的格式发送的
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus != null && pdus.length > 0) {
                    // 定义一个SmsMessage数组, 数组内容长度为对象pdus的长度
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    // All PDUs are decoded before any event is posted, so a decode failure stops
                    // every post for this broadcast.
                    for (int i = 0; i < pdus.length; i++) {
                        // 获得对象pdus下标对应的短信对象
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                    // Each PDU gives its own event, and bodies are not joined. A long SMS arriving
                    // as 3 parts posts 3 SmsEvents, each holding one fragment.
                    for (SmsMessage message : messages) {
                        // 这个就是获取短信的内容了
                        String content = message.getMessageBody();
                        // 短信是谁发来的. 这个是拿到的短信的电话号码
                        String sender = message.getOriginatingAddress();
                        Log.i(TAG, "got SMS in receiver");
                        EventBus.getDefault().post(new SmsEvent(sender, content));
                    }
                }
            }
        }
    }
}
