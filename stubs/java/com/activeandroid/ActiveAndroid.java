// Stand-in for ActiveAndroid (not served by any registry). Its tables belong to the chat module,
// a host module not rebuilt here, so initialize and dispose have nothing to do.
package com.activeandroid;

public class ActiveAndroid {
    public static void initialize(Configuration config) {
    }

    public static void dispose() {
    }
}
