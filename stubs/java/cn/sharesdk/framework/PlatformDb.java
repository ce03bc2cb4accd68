// Stand-in for ShareSDK's PlatformDb, the stored account of a platform. Sign-in is a service that is
// not rebuilt here, so no account is ever stored: every user field reads null.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final String platformName;
    private final HashMap<String, String> values = new HashMap<String, String>();

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    public String get(String key) {
        return values.get(key);
    }

    void clear() {
        values.clear();
    }
}
