/*
 * Offers the same screen, volume, reboot and screenshot operations through other channels. Screen
 * on and off go out as one broadcast action with a "screen" extra of 1 or 0. Volume is read and
 * written directly on the music stream through AudioManager. Reboot and screenshot go through a
 * SysOpeServiceConnection whose binding starts in the constructor. They take effect only after
 * that binding has connected; calls made earlier do nothing or return null.
 */
package com.welvador.tools.systemoperator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.PowerManager;
import android.util.Log;

import java.util.List;

public class SystemOperateUtilsOld {

    private static final String TAG = "SystemOperateUtils";

    private static final int WHAT_SCREEN_SHOT = 0;
    private Context context;
    private AudioManager mAudioManager;
    private SysOpeServiceConnection mMyServiceConnection;

    public SystemOperateUtilsOld(Context context) {
        this.context = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Creating the connection starts binding at once. The service interface arrives later
        // through its callback.
        mMyServiceConnection = new SysOpeServiceConnection(context);
    }

    public int isScreenOn() {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager.isScreenOn() ? 1 : 0;
    }


    public void clossScreen() {
        Log.i(TAG, "clossScreen");
        // Open and close send the same action. The receiver can tell them apart only by the
        // "screen" extra, which is 0 here and 1 in openScreen.
        Intent closeScreenIntent = new Intent("com.letv.action.screen.open");
        closeScreenIntent.putExtra("screen", 0);
        context.sendBroadcast(closeScreenIntent);
    }

    public void openScreen() {
        Log.i(TAG, "openScreen");
        Intent openScreenIntent = new Intent("com.letv.action.screen.open");
        openScreenIntent.putExtra("screen", 1);
        context.sendBroadcast(openScreenIntent);
    }

    public int getVoice() {
        // Returns the current volume index of STREAM_MUSIC, not a percentage. Its range runs from
        // 0 to that stream's maximum index.
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVoice(int voice) {
        Log.i(TAG, "setVoice");
        // A flags value of 0 sets the volume without showing the system volume panel or playing a
        // sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice, 0);
    }

    /**
     * 出于安全原因，Intent 对象必须是显式的，即应当利用组件名称或软件包名称指定预定的接收者。如下所述，如果您忽略了此条原则并使用隐式 Intent 启动 Service，系统会抛出 IllegalArgumentException：
     * Service Intent must be explicit
     * <p>
     * 若匹配到的service不是唯一一个，返回null。
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * The context argument is ignored; binding uses the field set in the constructor.
     */
    public void setReStart(Context context) {
        Log.i(TAG, "reboot");
        if (null == mMyServiceConnection) {
            try {
                Intent intent = createExplicitFromImplicitIntent(this.context, new Intent("com.obdelor.businesss.systemservice"));
                this.context.bindService(intent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Log.e(TAG, "fail to bind aidl service");
            }
        }
        // doRestart does nothing until onServiceConnected has supplied the service interface.
        if (mMyServiceConnection != null) {
            mMyServiceConnection.doRestart();
        }
    }

    public Bitmap getScreenShot() {
        Log.i(TAG, "getScreenShot");
        if (null == mMyServiceConnection) {
            try {
                Intent intent = createExplicitFromImplicitIntent(context, new Intent("com.obdelor.businesss.systemservice"));
                context.bindService(intent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Log.e(TAG, "fail to bind aidl service");
            }
        }
        if (mMyServiceConnection != null) {
            // Returns null when the service is not connected yet or when the remote call throws.
            return mMyServiceConnection.getScreenShot();
        }
        return null;
    }
}
