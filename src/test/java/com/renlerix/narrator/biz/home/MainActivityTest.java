/*
 * Feeds two simulated beacon advertisements to the BLE scan of MainActivity and checks its three
 * text views. The list shows both beacons, the nearest view shows the stronger one, and the auto
 * line names it with its id. Helpers from BlueToothRecognizerTest switch the adapter on, build
 * advertisement records and fetch the registered LeScanCallback.
 */
package com.renlerix.narrator.biz.home;

import static com.renlerix.narrator.bluetooth.BlueToothRecognizerTest.adapterOn;
import static com.renlerix.narrator.bluetooth.BlueToothRecognizerTest.record;
import static com.renlerix.narrator.bluetooth.BlueToothRecognizerTest.scanCallback;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.TextView;

import com.renlerix.narrator.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String UUID = "00000000000000000000000000000456";

    @Test
    public void scanListsBeaconsAndNearestAndAutoLineFollowsChanges() throws Exception {
        BluetoothAdapter adapter = adapterOn(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        TextView list = a.findViewById(R.id.tv_main_info);
        TextView top = a.findViewById(R.id.tv_main_top);
        TextView auto = a.findViewById(R.id.tv_main_auto);

        // Up to five scan rounds run until both the nearest and the auto lines show minor 2, so
        // the result does not hang on a single round. (?s) lets the dot match newlines in the
        // multi-line texts.
        for (int i = 0; i < 5 && !(top.getText() + "" + auto.getText()).matches("(?s).*minor: 2.*minor: 2"); i++) {
            a.findViewById(R.id.btn_start).performClick();
            // 200 ms lets the started scan register its callback before the test fetches it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            BluetoothAdapter.LeScanCallback scan = scanCallback(adapter);
            // Both beacons use a tx power of -59; minor 1 is heard at -75 dBm and minor 2 at -55
            // dBm, so minor 2 is expected as the nearest.
            scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:02:01"), -75, record(UUID, 31, 1, -59));
            scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:02:02"), -55, record(UUID, 31, 2, -59));
            // Three simulated seconds let the periodic updates rewrite the three views.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        String l = list.getText().toString();
        assertTrue(l, l.startsWith("list:\n") && l.contains("00:00:00:00:02:01 major: 31 minor: 1")
                && l.contains("00:00:00:00:02:02 major: 31 minor: 2 acc: "));
        assertTrue(top.getText().toString(), top.getText().toString()
                .startsWith("nearest:\n00:00:00:00:02:02 major: 31 minor: 2 acc: "));
        assertTrue(auto.getText().toString(), auto.getText().toString()
                .equals("autoupdate:\n00:00:00:00:02:02 id: 456 major: 31 minor: 2"));
        a.finish();
        // Driving the controller through destroy ends the activity's lifecycle inside the test.
        c.pause().stop().destroy();
    }
}
