package com.renlerix.narrator.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.welvador.tools.EquipmentUtils;

import java.util.List;

/**
 * Sends text SMS through the default SmsManager and shows a toast on the sent and delivered
 * broadcasts.
 */
public class SmsSender {
    private static final String TAG = "SmsSender";

    private Context context;

    public SmsSender(Context context) {
        this.context = context;
    }

    /**
     * Never returns null. When no number is available, the result is an empty string.
     */
    public String getPhoneNumber() {
        String telNum = EquipmentUtils.getPhoneNumber(context);
        if(telNum == null){
            return "";
        }else{
            return telNum;
        }
    }

    /**
     * 发送短信（带发送与送达回执）
     * @param phone 目的方
     * @param msg 文本内容
     */
    public void sendSMS(String phone, String msg){
        // Both PendingIntents are built before sending, so their receivers are already registered
        // when the result broadcasts arrive.
        PendingIntent pi = getSentPI();
        PendingIntent deliverPI = getDeliverPI();
        sendSMS(phone,msg,pi,deliverPI);
    }

    /**
     * 短信拆分
     * @param phone 目的方
     * @param msg 文本内容
     * @param pi 发送回执
     * @param deliverPI 送达回执
     */
    public void sendSMS(String phone, String msg, PendingIntent pi,PendingIntent deliverPI){
        // 拿到短信管理器
        SmsManager sms = SmsManager.getDefault();

        //把短信内容分割成多分短信,因为单条短信有长度限制
        List<String> texts = sms.divideMessage(msg);
        // Every part is sent with the same pi and deliverPI. A message split into 3 parts can
        // produce 3 sent and 3 delivered broadcasts; each receiver takes the first and leaves.
        for (String text : texts) {
            sms.sendTextMessage(phone,null,text,pi,deliverPI);
        }
    }

    public PendingIntent getSentPI() {
        // 广播一个短信发送的成功状态
        Intent sendIntent = new Intent("SENT_SMS_ACTION");
        // This uses request code 0, immutable as Android 12 asks. Intents with the same action and
        // request code resolve to the same PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, sendIntent, PendingIntent.FLAG_IMMUTABLE);
        // 短信发送成功后会接受到一个广播, 注册一个广播接收器
        register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One receiver per message: it leaves at its first broadcast.
                SmsSender.this.context.unregisterReceiver(this);
                // A toast is shown only for RESULT_OK. Failure codes produce no feedback.
                if (getResultCode() == Activity.RESULT_OK) {
                    Toast.makeText(SmsSender.this.context, "短信发送成功", Toast.LENGTH_SHORT).show();
                }
            }
        }, new IntentFilter("SENT_SMS_ACTION"));
        return pi;
    }

    public PendingIntent getDeliverPI() {
        // 广播一个短信送达的状态
        Intent sendIntent = new Intent("DELIVERED_SMS_ACTION");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, sendIntent, PendingIntent.FLAG_IMMUTABLE);
        // 对方收到短信后会接受到一个广播, 注册一个广播接收器
        register(new BroadcastReceiver() {
            // The delivery toast is shown whatever the result code is.
            @Override
            public void onReceive(Context context, Intent intent) {
                SmsSender.this.context.unregisterReceiver(this);
                // 收到这个广播, 就知道对方已经收到短信了
                Toast.makeText(SmsSender.this.context, "收信人已经成功接收", Toast.LENGTH_SHORT).show();
            }
        }, new IntentFilter("DELIVERED_SMS_ACTION"));
        return pi;
    }

    /** Not exported: the broadcasts come from this app's own PendingIntents, as Android 14 asks. */
    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
