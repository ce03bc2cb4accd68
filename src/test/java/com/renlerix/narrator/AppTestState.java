package com.renlerix.narrator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.bouncycastle.util.encoders.Hex;
import org.robolectric.shadows.ShadowSecureElementService;
import org.robolectric.shadows.ShadowSecureElementService.MockApplet;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Clears the process-wide singletons between tests: each Robolectric test gets a new application,
 * while the classes (and so their statics) are kept. The host clock starts near zero, while a phone
 * has been up a while when the app starts (PrivacyDialog refuses to show within 500 ms of zero).
 */
public class AppTestState {
    public static void reset() throws Exception {
        clear("com.renlerix.narrator.data.SPUtils", "instance");
        clear("com.renlerix.narrator.data.DataSourceProvider", "userRecordDao");
        clear("com.renlerix.narrator.data.userinfo.UserInfoLocalSource", "INSTANCE");
        clear("com.renlerix.narrator.data.userinfo.UserInfoRepo", "INSTANCE");
        clear("com.renlerix.narrator.basic.PrivacyDialog", "instance");
        clear("com.renlerix.narrator.basic.PermissionDialog", "instance");
        clear("com.mob.MobSDK", "context");
        clear("org.greenrobot.eventbus.EventBus", "defaultInstance");
        com.renlerix.narrator.utils.Constants.finishedPage = 0;
        com.renlerix.narrator.utils.Constants.DID_GEO = false;
        com.renlerix.narrator.utils.Constants.CUR_GEO = "";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The SIM is the host's secure element: the identity applet answering with queued responses,
     * with no random number read from it yet.
     */
    public static MockApplet simCard() throws Exception {
        clear("com.mellebex.unicom.autoauthsdk.service.UnicomAuthVM", "cardRandomNumber");
        MockApplet card = new MockApplet("SIM1", Hex.decode("F0000000000390048F00000100000081"));
        ShadowSecureElementService.addMockApplet(card);
        return card;
    }

    /** Runs the main looper until a result (from a background thread) is there. */
    public static <T> T await(Supplier<T> result) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void clear(String className, String fieldName) throws Exception {
        ReflectionHelpers.setStaticField(Class.forName(className), fieldName, null);
    }
}
