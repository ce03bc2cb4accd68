// Stand-in for MobSDK's entry class (not served by any registry): keeps the application context
// for the ShareSDK stand-in; the user's privacy-policy answer has nothing here to act on.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void submitPolicyGrantResult(boolean granted) {
    }

    public static Context getContext() {
        return context;
    }
}
