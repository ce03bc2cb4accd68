// Stand-in for the JChat module's application class (not published as a package). The chat service
// and its screens are a host module not rebuilt here: register keeps the account in this process
// only, checkLogin answers whether such an account was registered, and the chat screens are a no-op.
package jiguang.chat.application;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class JGApplication {
    private static final Map<String, String> accounts = new HashMap<>();

    public static void doCreate(Context context) {
    }

    public static boolean checkLogin(String username, String password) {
        return password != null && password.equals(accounts.get(username));
    }

    public static void register(String username, String password) {
        accounts.put(username, password);
    }

    public static void chat(Context context, String targetId, String targetAppKey) {
    }

    public static void chatList(Context context, String targetId, String targetAppKey) {
    }
}
