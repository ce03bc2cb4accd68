// Stand-in for the JChat module's application class (not published as a package). The chat screens
// and chat sign-in are a host module and service not rebuilt here: no one is ever signed in, so
// checkLogin answers false and the chat screens are not opened.
package jiguang.chat.application;

import android.content.Context;

public class JGApplication {
    public static void doCreate(Context context) {
    }

    public static boolean checkLogin(String username, String password) {
        return false;
    }

    public static void register(String username, String password) {
    }

    public static void chat(Context context, String targetId, String targetAppKey) {
    }

    public static void chatList(Context context, String targetId, String targetAppKey) {
    }
}
