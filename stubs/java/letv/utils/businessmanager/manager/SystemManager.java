/*
 * Stand-in for the TV system SDK's SystemManager (the device's own system layer, not published):
 * versions from the host's Build, volume through AudioManager, screen, reboot and factory reset
 * through PowerManager, key input and screenshot on this process's current window. The screen
 * saver, boot video, shutdown and signal settings are not set through this layer, so they read as a
 * device's defaults: off, zero or empty.
 */
package letv.utils.businessmanager.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.ArrayList;
import java.util.List;

public class SystemManager {
    private static SystemManager sInstance;

    private Context mContext;

    /** The newest context given is the one the host's services are taken from. */
    public static synchronized SystemManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SystemManager();
        }
        if (context != null) {
            sInstance.mContext = context;
        }
        return sInstance;
    }

    public static String getTvHwVersion() {
        return Build.HARDWARE;
    }

    public static String getTvSwVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getTvReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    private PowerManager getPowerManager() {
        return (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    /** Restarts into recovery, which wipes the user data; the backup file is the recovery's to keep. */
    public Boolean ResetFactory(String backupFile) {
        getPowerManager().reboot(PowerManager.REBOOT_RECOVERY);
        return true;
    }

    public boolean setStreamVolume(int stream, int index, int flags) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(stream, index, flags);
        return true;
    }

    public boolean CloseScreen() {
        getPowerManager().goToSleep(SystemClock.uptimeMillis());
        return true;
    }

    public boolean OpenScreen() {
        getPowerManager().wakeUp(SystemClock.uptimeMillis());
        return true;
    }

    public boolean Reboot(String mode) {
        getPowerManager().reboot(mode);
        return true;
    }

    /** The window added last in this process, null when none is shown. */
    private static View getCurrentWindow() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        return names.length == 0 ? null : windows.getRootView(names[names.length - 1]);
    }

    /** Presses and releases the key on the current window; false when there is none. */
    public boolean InputKey(int keyCode) {
        View window = getCurrentWindow();
        if (window == null) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        return true;
    }

    /** The current window drawn into a bitmap; null when none is shown or it has no size. */
    public Bitmap getScreenHot() {
        View window = getCurrentWindow();
        if (window == null || window.getWidth() == 0 || window.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Boolean getScreenSaver() {
        return false;
    }

    public long getScreenSaverTime() {
        return 0;
    }

    public List<String> getScreenPics() {
        return new ArrayList<>();
    }

    public Boolean getBootVideo() {
        return false;
    }

    public Boolean getIsTimedShutDown() {
        return false;
    }

    public String getShutDownPicsUrl() {
        return "";
    }

    public String getSignalSource() {
        return "";
    }

    public String getBootVideoAdMaterialID() {
        return "";
    }

    public int getStandbyPicsAdMaterialID() {
        return 0;
    }

    public String getShutDownPicsAdMaterialID() {
        return "";
    }

    /** Tells the system the launcher is up, which ends the boot animation. */
    public void setLauncherBootFinish() {
        SystemProperties.set("service.bootanim.exit", "1");
    }
}
