// Stand-in for the JPush Android client (not served by any registry). Push delivery is a service
// that is not rebuilt; the alias and tags set on it are kept in the "jpush" shared preferences so
// they can be read back.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putStringSet("tags", new HashSet<String>(tags)).apply();
    }
}
