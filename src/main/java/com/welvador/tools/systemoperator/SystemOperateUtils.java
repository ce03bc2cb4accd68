/*
 * Sends screen, volume, reboot and screenshot requests to a BusinessSystemSetting instance, and
 * reads screen state from PowerManager. The setting object is built once in the constructor from
 * the application context. If that construction throws an Error, the field stays null. Every
 * delegating method then does nothing, getVoice returns -1 and getScreenShot returns null.
 * isScreenOn does not depend on that object.
 */
package com.welvador.tools.systemoperator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.util.Log;

import com.obdelor.business.BusinessSystemSetting;

import java.util.List;

/**
 * 系统相关的操作的使用工具类
 * 开关屏，设置声音，获取声音，重启，截屏
 */
public class SystemOperateUtils {

    private static final String TAG = "SystemOperateUtils";

    private static final int WHAT_SCREEN_SHOT = 0;
    private Context context;
    BusinessSystemSetting systemSetting;

    public SystemOperateUtils(Context context) {
        this.context = context;
        // Catching Error covers linkage errors such as NoClassDefFoundError. Exceptions from the
        // constructor are not caught here and propagate to the caller.
        try {
            systemSetting = new BusinessSystemSetting(context.getApplicationContext());
        } catch (Error error) {
            Log.e(TAG, "fail to initialize BusinessSystemSetting instance");
        }
    }

    /**
     * Reports the screen state as 1 for on and 0 for off instead of a boolean.
     */
    public int isScreenOn() {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager.isScreenOn() ? 1 : 0;
    }

    public void clossScreen() {
        if (null != systemSetting) {
            systemSetting.CloseScreen();
        }
    }

    public void openScreen() {
        if (null != systemSetting) {
            systemSetting.OpenScreen();
        }
    }

    public int getVoice() {
        if (null != systemSetting) {
            return systemSetting.getVolume();
        }
        // -1 means no setting object is available, not a real volume level.
        return -1;
    }

    public void setVoice(int voice) {
        //android外推厂商提供的设置声音值的方法。
        if (null != systemSetting) {
            systemSetting.setStreamVolume(voice);
        }
    }

    /**
     * 出于安全原因，Intent 对象必须是显式的，即应当利用组件名称或软件包名称指定预定的接收者。如下所述，如果您忽略了此条原则并使用隐式 Intent 启动 Service，系统会抛出 IllegalArgumentException：
     * Service Intent must be explicit
     * <p>
     * bindService 接受的intent参数 只能是可以确定唯一service的intent，因此这里把隐式intent转换为显式intent。
     * 若匹配到的service不是唯一一个，返回null。
     */
    @Deprecated
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // A static method that never touches systemSetting. It gives null unless exactly one
        // service matches, as described above.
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
     * The context argument is ignored; the call is the same as reBoot.
     */
    public void setReStart(Context context) {
        reBoot();
    }

    public void reBoot() {
        if (null != systemSetting) {
            systemSetting.Reboot("");
        }
    }

    public Bitmap getScreenShot() {
        if (null != systemSetting) {
            return systemSetting.getScreenHot();
        }
        return null;
    }
}
