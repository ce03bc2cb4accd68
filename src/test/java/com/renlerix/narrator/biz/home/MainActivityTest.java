package com.renlerix.narrator.biz.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.renlerix.narrator.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static byte[] record(int major, int minor) {
        byte[] r = Arrays.copyOf(new byte[]{2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15}, 30);
        r[23] = 4;
        r[24] = 0x56;
        r[26] = (byte) major;
        r[28] = (byte) minor;
        r[29] = (byte) -59;
        return r;
    }

    @Test
    public void scanListsBeaconsAndNearestAndAutoLineFollowsChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        TextView list = a.findViewById(R.id.tv_main_info);
        TextView top = a.findViewById(R.id.tv_main_top);
        TextView auto = a.findViewById(R.id.tv_main_auto);

        for (int i = 0; i < 5 && !(top.getText() + "" + auto.getText()).matches("(?s).*minor: 2.*minor: 2"); i++) {
            a.findViewById(R.id.btn_start).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            BluetoothAdapter.LeScanCallback scan = null;
            while (scan == null) {
                Thread.sleep(20);
                scan = shadowOf(adapter).getLeScanCallbacks().stream().findFirst().orElse(null);
            }
            scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:02:01"), -75, record(31, 1));
            scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:02:02"), -55, record(31, 2));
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
        c.pause().stop().destroy();
    }
}
