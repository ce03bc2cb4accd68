/*
 * Binds to a system service found through an implicit action and forwards reboot and screenshot
 * requests over its AIDL interface. The constructor starts the binding. mSettingService stays null
 * until onServiceConnected runs and is reset to null on disconnect. Until the connection
 * completes, and after it drops, doRestart does nothing and getScreenShot returns null. Binding
 * failures are only logged.
 */
package com.welvador.tools.systemoperator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.obdelor.systemsetting.aidl.IBusinessSystemService;

import java.util.List;

public class SysOpeServiceConnection implements ServiceConnection {
    private static final String TAG = "SysOpeServiceConnection";
    private static final String AIDL = "com.obdelor.businesss.systemservice";

    private IBusinessSystemService mSettingService;
    private boolean mIsBind = false;

    public SysOpeServiceConnection(Context context) {


        Intent intent = new Intent(AIDL);
        try {

            // Returns null unless exactly one installed service matches the action.
            Intent intentNew = createExplicitFromImplicitIntent(context, intent);
            context.bindService(intentNew, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "fail to bind aidl: " + AIDL + " service. /n" + e.getMessage());
        }
    }

    /**
     * Resolves the implicit intent against installed services. Zero matches, or two or more, give
     * null. A single match gives a copy of the intent with that service's package and class set as
     * its component.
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

        // Copying keeps the action and extras of the implicit intent and only adds the component.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface wraps the binder so that later calls go to the remote service.
        mSettingService = IBusinessSystemService.Stub.asInterface(service);
        mIsBind = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mSettingService = null;
        mIsBind = false;
    }

    public void doRestart() {
        if (mSettingService != null) {
            try {
                mSettingService.reboot();
            } catch (Exception e) {
                Log.e(TAG, "fail to reboot " + e.getMessage());
            }
        }
    }

    /**
     * Returns null when not connected or when the remote call throws.
     */
    public Bitmap getScreenShot() {
        if (mSettingService != null) {
            try {
                return mSettingService.getScreenHot();
            } catch (Exception e) {
                Log.e(TAG, "fail to reboot " + e.getMessage());
            }
        }
        return null;
    }
}
