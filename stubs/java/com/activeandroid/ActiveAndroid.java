// Stand-in for ActiveAndroid (not served by any registry). Its tables belong to the chat module,
// a host module not rebuilt here, so it only keeps the configuration until dispose.
package com.activeandroid;

public class ActiveAndroid {
    private static Configuration configuration;

    public static void initialize(Configuration config) {
        configuration = config;
    }

    public static void dispose() {
        configuration = null;
    }
}
