/*
 * Stand-in for the TV system SDK's BusinessSettingManager (the device's own system layer, not
 * published): on-TV and business settings, the configuration records and the update record, kept
 * in memory; and the system's native messages, handed on to the SDK's BusinessContext as the
 * device's native side does.
 */
package letv.utils.businessmanager.manager;

import android.content.Context;
import android.os.Message;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import letv.utils.businessmanager.BusinessOnTvSeting;
import letv.utils.businessmanager.BusinessSeting;
import letv.utils.businessmanager.UpdateInfo;

public class BusinessSettingManager {
    /** Value of a setting that was never set. */
    private static final int UNSET = -1;

    private static BusinessSettingManager sInstance;

    private final Map<Integer, Integer> mOntvSettings = new HashMap<>();
    private final Map<Integer, Integer> mBusinessSettings = new HashMap<>();
    private BusinessSeting mBusinessSdkConf = new BusinessSeting();
    private final BusinessOnTvSeting mBusinessOnTvConf = new BusinessOnTvSeting();
    private UpdateInfo mOntvUpdateApk;

    public static synchronized BusinessSettingManager getInstance() {
        if (sInstance == null) {
            sInstance = new BusinessSettingManager();
        }
        return sInstance;
    }

    public synchronized int getOntvSettingValue(int pid) {
        Integer value = mOntvSettings.get(pid);
        return value == null ? UNSET : value;
    }

    /** Returns 0 once the value is stored. */
    public synchronized int setOntvSettingValue(int pid, int value) {
        mOntvSettings.put(pid, value);
        return 0;
    }

    public synchronized int getBusinessSettingValue(int pid) {
        Integer value = mBusinessSettings.get(pid);
        return value == null ? UNSET : value;
    }

    /** Returns 0 once the value is stored. */
    public synchronized int setBusinessSettingValue(int pid, int value) {
        mBusinessSettings.put(pid, value);
        return 0;
    }

    public synchronized BusinessSeting getBusinessSdkConf() {
        return mBusinessSdkConf;
    }

    public synchronized void setBusinessSdkConf(BusinessSeting conf) {
        mBusinessSdkConf = conf;
    }

    public synchronized BusinessOnTvSeting getBusinessOnTvConf() {
        return mBusinessOnTvConf;
    }

    public synchronized void setOntvUpdateApk(UpdateInfo info) {
        mOntvUpdateApk = info;
    }

    /** The last update record stored, null before any. */
    public synchronized UpdateInfo getOntvUpdateApk() {
        return mOntvUpdateApk;
    }

    /**
     * Delivers a message of the TV system (what: its kind; arg1, arg2, obj: its values) to the
     * SDK's BusinessContext through its private dispatchNativeEvent, on the calling thread.
     */
    public void postNativeEvent(int what, int arg1, int arg2, Object obj) {
        Message message = Message.obtain(null, what, arg1, arg2, obj);
        try {
            Class<?> target = Class.forName("com.obdelor.business.BusinessContext");
            Object context = target.getMethod("getInstance", Context.class).invoke(null, (Object) null);
            Method dispatch = target.getDeclaredMethod("dispatchNativeEvent", Message.class);
            dispatch.setAccessible(true);
            dispatch.invoke(context, message);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no receiver for native events", e);
        }
    }
}
