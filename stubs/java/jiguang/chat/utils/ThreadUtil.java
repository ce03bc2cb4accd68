// Stand-in for the JChat module's ThreadUtil (not published as a package).
package jiguang.chat.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runInUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
