/*
 * Tests the iBeacon record reader, the signal formulas and the scan cycle of the
 * BlueToothRecognizer singleton. Static helpers build a 30-byte advertisement, switch on the
 * Robolectric Bluetooth adapter with scan permissions, and fetch the registered LE scan callback.
 * The scan test feeds readings through that callback and then idles the main looper for three
 * seconds. After that, the scan has stopped and both result callbacks have fired.
 */
package com.renlerix.narrator.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlueToothRecognizerTest {

    /** An iBeacon advertisement: prefix, 16-byte uuid, major, minor, measured power. */
    public static byte[] record(String uuidHex, int major, int minor, int txPower) {
        // Nine fixed bytes come first, so the uuid fills indexes 9 to 24, major takes 25 and 26,
        // minor 27 and 28, and power 29; copyOf pads the array to 30 with zeros.
        byte[] raw = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15};
        byte[] r = java.util.Arrays.copyOf(raw, 30);
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one byte, so uuidHex needs at least 32 hex
            // characters.
            r[9 + i] = (byte) Integer.parseInt(uuidHex.substring(i * 2, i * 2 + 2), 16);
        }
        // Major and minor are written big-endian, so 0x012c becomes the bytes 0x01, 0x2c.
        r[25] = (byte) (major >> 8);
        r[26] = (byte) major;
        r[27] = (byte) (minor >> 8);
        r[28] = (byte) minor;
        r[29] = (byte) txPower;
        return r;
    }

    /** The host's Bluetooth adapter, switched on, with the app allowed to scan. */
    public static BluetoothAdapter adapterOn(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The callback of the scan the app has started, waiting until it is registered. */
    public static BluetoothAdapter.LeScanCallback scanCallback(BluetoothAdapter adapter) throws InterruptedException {
        BluetoothAdapter.LeScanCallback scan = null;
        // Polls every 20 ms with no timeout, so it waits forever if no scan registers.
        while (scan == null) {
            Thread.sleep(20);
            scan = shadowOf(adapter).getLeScanCallbacks().stream().findFirst().orElse(null);
        }
        return scan;
    }

    @Test
    public void readsUuidMajorMinorAndPowerFromRecord() {
        IBeaconRecord bcn = new IBeaconRecord();
        bcn.rssi = -79;
        assertTrue(BlueToothRecognizer.getInstance().readUuidMajorMinorAcc(
                record("fda50693a4e24fb1afcfc6eb07647123", 0x012c, 0xffff, 0xc5), bcn));
        assertEquals("fda50693-a4e2-4fb1-afcf-c6eb07647123", bcn.uuid);
        assertEquals(300, bcn.major);
        assertEquals(65535, bcn.minor);
        assertEquals(-59, bcn.tx_power);
        // The asserted distances fit 10^((txPower - rssi) / 20): here (-59 + 79) / 20 = 1 gives
        // 10, and the same formula gives the 1.0 and 0.1 checked below.
        assertEquals(10.0, bcn.distance, 1e-9);
        // rssi/txPower = 79/59 is above 1, so the 0.89976 * ratio^7.7095 + 0.111 branch applies.
        assertEquals(0.89976 * Math.pow(79 / 59.0, 7.7095) + 0.111, bcn.accuracy, 1e-9);
        // raw holds the whole record as lowercase hex, starting with the nine prefix bytes and
        // then the uuid.
        assertTrue(bcn.raw.startsWith("0201061aff4c000215fda5"));

        IBeaconRecord shortOne = new IBeaconRecord();
        assertFalse(BlueToothRecognizer.getInstance().readUuidMajorMinorAcc(new byte[29], shortOne));
        // A 29-byte record, one byte short of the layout, and a null record are both rejected.
        assertFalse(BlueToothRecognizer.getInstance().readUuidMajorMinorAcc(null, shortOne));
        // a device that is no beacon: flags and its name, in a record padded to 62 bytes
        byte[] lamp = java.util.Arrays.copyOf(new byte[]{2, 1, 6, 5, 9, 'L', 'a', 'm', 'p'}, 62);
        assertFalse(BlueToothRecognizer.getInstance().readUuidMajorMinorAcc(lamp, shortOne));
        assertNull(shortOne.uuid);
    }

    @Test
    public void accuracyAndDistanceFollowSignal() {
        // Below a ratio of 1 the accuracy is the ratio (50/59) raised to the tenth power; an rssi
        // of 0 yields -1.
        assertEquals(Math.pow(50 / 59.0, 10), BlueToothRecognizer.calculateAccuracy(-59, -50), 1e-12);
        assertEquals(0.89976 + 0.111, BlueToothRecognizer.calculateAccuracy(-59, -59), 1e-12);
        assertEquals(-1.0, BlueToothRecognizer.calculateAccuracy(-59, 0), 0);
        assertEquals(1.0, BlueToothRecognizer.calculateDistance(-59, -59), 1e-12);
        assertEquals(0.1, BlueToothRecognizer.calculateDistance(-59, -39), 1e-12);
    }

    @Test
    public void scanKeepsStrongestReadingAndReportsNearestNumberedBeacon() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = adapterOn(app);
        BlueToothRecognizer recognizer = BlueToothRecognizer.getInstance();
        recognizer.init(app);
        final Object[] got = new Object[2];
        BlueToothRecognizer.IBluetoothCallback cb = new BlueToothRecognizer.IBluetoothCallback() {
            @Override
            public void onResult(Map<String, IBeaconRecord> result) {
                got[0] = result;
            }

            @Override
            public void onNearestResult(IBeaconRecord nearest) {
                got[1] = nearest;
            }
        };
        recognizer.startScan(cb);
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        String uuid = "00000000000000000000000000000123";
        scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:00:01"), -70, record(uuid, 1, 1, -59));
        // Device 01 reports three readings, and only the strongest, -50, is kept.
        scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:00:01"), -50, record(uuid, 1, 1, -59));
        scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:00:01"), -80, record(uuid, 1, 1, -59));
        scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:00:02"), -60, record(uuid, 1, 2, -59));
        // Device 03 is the strongest of all, but its major is 0, so it is kept in the map yet not
        // chosen as nearest.
        scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:00:03"), -30, record(uuid, 0, 3, -59));
        // A 12-byte record is no beacon and never enters the map, which leaves three entries.
        scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:00:04"), -20, new byte[12]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        Map<?, ?> all = (Map<?, ?>) got[0];
        assertEquals(3, all.size());
        // Results are keyed by a string that ends in the device address, here with a "null_"
        // prefix.
        assertEquals(-50, ((IBeaconRecord) all.get("null_00:00:00:00:00:01")).rssi);
        IBeaconRecord nearest = (IBeaconRecord) got[1];
        assertEquals("00:00:00:00:00:01", nearest.address);

        // A second scan that hears nothing still reports a nearest record, a placeholder with
        // major 0 and rssi -1000000.
        recognizer.startScan(cb);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        nearest = (IBeaconRecord) got[1];
        assertEquals(0, nearest.major);
        assertEquals(-1000000, nearest.rssi);
    }
}
