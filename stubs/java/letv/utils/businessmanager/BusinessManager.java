/*
 * Stand-in for the TV system SDK's BusinessManager (the device's own system layer, not published):
 * system properties, kept in the host's android.os.SystemProperties.
 */
package letv.utils.businessmanager;

import android.os.SystemProperties;

public class BusinessManager {
    private static BusinessManager sInstance;

    public static synchronized BusinessManager getInstance() {
        if (sInstance == null) {
            sInstance = new BusinessManager();
        }
        return sInstance;
    }

    /** Returns 0 once the property is set. */
    public int setSystemProperty(String key, String value) {
        SystemProperties.set(key, value);
        return 0;
    }

    public String getSystemProperty(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
