/*
 * Scans for iBeacon advertisements over Bluetooth LE and picks the strongest one. init stores the
 * context, creates the Handler and fetches the adapter, so it has to run before startScan. Each
 * startScan clears the shared result map and starts an LE scan. For every advertisement it parses
 * uuid, major, minor and tx power, and keeps the strongest reading per device. After 3 seconds it
 * stops the scan and passes the map and its nearest valid beacon to the callback. The remaining
 * static helpers convert bytes and estimate distance from signal strength.
 */
package com.renlerix.narrator.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BlueToothRecognizer {

    private static final String TAG="BlueToothRecognizer";

    public interface IBluetoothCallback {
        void onResult(Map<String, IBeaconRecord> result);

        void onNearestResult(IBeaconRecord nearest);
    }

    private BlueToothRecognizer() {
    }

    private static class BlueToothHolder //静态内部内
    {
        private static BlueToothRecognizer instance = new BlueToothRecognizer();
    }

    public static BlueToothRecognizer getInstance() {
        return BlueToothHolder.instance;
    }

    public void init(Context ctx){
        m_ctx = ctx;
        initParams();
    }

    private void initParams(){
        // new Handler() binds to the calling thread's Looper, so init has to run on a thread that
        // has one; the stop-and-report task later runs on that thread.
        handler = new Handler();

        mapBltScanResult = new HashMap<String, IBeaconRecord>();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            bluetoothManager = (BluetoothManager)m_ctx.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    private BluetoothAdapter mBluetoothAdapter;
    private Handler handler;
    private Context m_ctx;
    private BluetoothManager bluetoothManager;
    private Map<String, IBeaconRecord> mapBltScanResult = new HashMap<String, IBeaconRecord>();

    private BluetoothAdapter.LeScanCallback bltScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The key joins device name and MAC address; a device with no name gives a key that
            // starts with "null_".
            String mac = device.getAddress();
            String key = device.getName() + "_" + mac;
            IBeaconRecord bcn = new IBeaconRecord();
            bcn.address = mac;
            bcn.rssi = rssi;

            // Records that are not iBeacon frames are dropped before they reach the map.
            if (!readUuidMajorMinorAcc(scanRecord, bcn)) {
                return;
            }

            if (mapBltScanResult.containsKey(key)) {
                IBeaconRecord exist = mapBltScanResult.get(key);
                // Within one scan window, each device keeps its strongest reading; an equal rssi
                // replaces the stored one.
                if (exist.rssi <= bcn.rssi) {
                    mapBltScanResult.put(key, bcn);
                }
            } else {
                mapBltScanResult.put(key, bcn);
            }
        }
    };

    public void startScan(final IBluetoothCallback callback){
        mapBltScanResult.clear();
        // If there is no adapter or Bluetooth is off, nothing is scheduled and the callback is not
        // called for this run.
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(bltScanCallback);
                    if (callback != null){
                        callback.onResult(mapBltScanResult);
                        callback.onNearestResult(getNearest(mapBltScanResult));
                    }
                }
            }, 3 * 1000);
            mBluetoothAdapter.startLeScan(bltScanCallback);
        }
    }

    public boolean readUuidMajorMinorAcc(byte[] raw, IBeaconRecord bcn)
    {
        int i = 9;
        // Needs bytes 9 to 29: uuid at 9-24, major at 25-26, minor at 27-28 and tx power at 29,
        // after the iBeacon type 0x02 and length 0x15 at 7-8; other devices' records are skipped.
        if (raw == null || raw.length < 30 || raw[7] != 0x02 || raw[8] != 0x15) {
            return false;
        }
        bcn.raw = bytesToHex(raw);
        byte[] proximityUuidBytes = new byte[16];
        System.arraycopy(raw, i, proximityUuidBytes, 0, 16);
        String hexString = bytesToHex(proximityUuidBytes);
        StringBuilder sb = new StringBuilder();
        // Formats the 32 hex digits as 8-4-4-4-12 groups, the usual UUID layout.
        sb.append(hexString.substring(0, 8));
        sb.append("-");
        sb.append(hexString.substring(8, 12));
        sb.append("-");
        sb.append(hexString.substring(12, 16));
        sb.append("-");
        sb.append(hexString.substring(16, 20));
        sb.append("-");
        sb.append(hexString.substring(20, 32));
        String proximityUuid = sb.toString();

        // Major and minor are big-endian unsigned 16-bit values, for example bytes 0x01 0x02 give
        // 258.
        int major = buildUint16(raw[25], raw[26]);
        int minor = buildUint16(raw[27], raw[28]);
        // tx_power is stored from a signed byte, so a byte of 0xC5 becomes -59.
        byte txpower = raw[29];
        bcn.uuid = proximityUuid;
        bcn.major = major;
        bcn.minor = minor;
        bcn.tx_power = txpower;
        bcn.accuracy = calculateAccuracy(bcn.tx_power, bcn.rssi);
        bcn.distance = calculateDistance(bcn.tx_power, bcn.rssi);

        return true;
    }

    private static char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns negative bytes into 0–255, for example -1 becomes 255 and
            // then "ff".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    protected static double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }

        // Both values are usually negative, so the ratio is positive. For example, rssi -50 with
        // txPower -59 gives about 0.847, and 0.847^10 is about 0.19. A ratio of 1 or more uses the
        // power curve instead.
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10.0);
        } else {
            return (0.89976) * Math.pow(ratio, 7.7095)
                    + 0.111;
        }
    }



    public static double calculateDistance(int measuredPower, int rssi) {
        // Uses only rssi, so measuredPower has no effect. For example, rssi -79 gives
        // 10^((79-59)/20) = 10.
        return Math.pow(10,(Math.abs(rssi) - 59) / (10 * 2.0));
    }

    private static double calculateAccuracy(int txPower) {
        if (txPower == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }

        double ratio = txPower*1.0/55;
        if (ratio < 1.0) {
            return changeTwoDecimal_f(Math.pow(ratio,10));
        }
        else {
            double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            return changeTwoDecimal_f(accuracy);
        }
    }

    private static double changeTwoDecimal_f(double f) {
        // Rounds to two decimals, for example 1.236 gives 124/100 = 1.24. The string padding after
        // this does not change the parsed value.
        double x = Math.round(f*100)/100.0;
        String result = x + "";
        int ii = result.indexOf(".");
        if(ii < 0){
            ii = result.length();
            result += ".";
        }
        while(result.length() <= ii + 2){
            result += "0";
        }
        return Double.parseDouble(result);
    }

    private IBeaconRecord getNearest(Map<String, IBeaconRecord> mapScanResults) {
        // The sentinel rssi loses to any real reading. If no record has both major and minor above
        // 0, the result is this empty record with major and minor 0 and a null uuid, which
        // BeaconFinder treats as no change.
        IBeaconRecord nearest = new IBeaconRecord();
        nearest.rssi = -1000000;

        Set<String> set = mapScanResults.keySet();
        if(set.size() > 0) {
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                IBeaconRecord bcr = mapScanResults.get(key);
                if(bcr.major > 0 && bcr.minor > 0)
                if (nearest.rssi < bcr.rssi) {
                    nearest = bcr;
                }
            }
        }

        return nearest;
    }

    /**
     * Removes dashes and leading zeros and accepts only when exactly three digits remain, for
     * example "00000000-0000-0000-0000-000000000123" reduces to "123".
     */
    private boolean isRightUUID(String uuid){
        //只是确认UUID后3位是有效主键
        uuid = uuid.replace("-","");
        while (uuid.startsWith("0"))
            uuid = uuid.replaceFirst("0","");
        return (uuid.length() == 3);
    }

    public static int buildUint16(byte hi, byte lo) {
        // Combines two bytes as unsigned big-endian, so hi 0xFF and lo 0xFF give 65535 instead of
        // a negative value.
        return ((hi & 0xff) << 8) + (lo & 0xff);
    }
}
