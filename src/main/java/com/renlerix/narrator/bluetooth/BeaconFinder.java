/*
 * Runs a repeating Bluetooth beacon scan and remembers the last beacon it reported.
 * startScanBeaconChange prepares the shared BlueToothRecognizer and schedules a
 * MyScheduledExecutor every 2 seconds. Each run reports its nearest beacon through
 * checkNeedUpdateBeacon, which updates the shared latest field. stopScanBeacon shuts the scheduler
 * down; a later start builds a new one.
 */
package com.renlerix.narrator.bluetooth;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BeaconFinder {
    public interface IBeaconScanCallback{
        void onBeaconChanged(IBeaconRecord nearest, boolean beaconChanged);
    }

    private static final String TAG = "BeaconFinder";
    ScheduledExecutorService service;
    private BeaconFinder() {
        service = Executors.newScheduledThreadPool(2);
    }

    private static class BeaconFinderHolder {
        private static BeaconFinder instance = new BeaconFinder();
    }

    public static BeaconFinder getInstance() {
        return BeaconFinderHolder.instance;
    }

    public void startScanBeaconChange(final Context ctx, final IBeaconScanCallback callback){
        BlueToothRecognizer.getInstance().init(ctx);

        // After stopScanBeacon has cleared the field, a restart creates a fresh single-thread
        // scheduler.
        if (service == null) {
            service = Executors.newScheduledThreadPool(1);
        }

        service.scheduleAtFixedRate(new MyScheduledExecutor("job1", callback), 0, 2, TimeUnit.SECONDS);
    }

    public void stopScanBeacon(){
        // shutdown lets a task that is already running finish, but starts no further runs.
        service.shutdown();
        service = null;
    }

    IBeaconRecord latest = null;
    public boolean checkNeedUpdateBeacon(IBeaconRecord nearest)
    {
        // The first result is accepted as it is, even a placeholder with major and minor 0.
        if(latest == null){
            latest = nearest;
        }
        else{
            // A repeat of the same major/minor pair, or a reading with a zero major or minor,
            // leaves latest unchanged and reports no change.
            if(nearest.major == latest.major && nearest.minor == latest.minor)
                return false;

            if(nearest.major == 0 || nearest.minor == 0)
                return false;

            latest = nearest;
        }

        return true;
    }

    public IBeaconRecord getLatest(){
        return latest;
    }

    /**
     * Returns the last three characters of the uuid, for example "…-000000000123" gives "123". A
     * null record gives "", and a record with a null uuid gives null.
     */
    public String getMuseumId(IBeaconRecord latest){
        String uuid = "";
        if(latest != null)
            uuid = latest.uuid;

        if(uuid != null){
            int len = uuid.length();
            if(len >= 3)
                uuid = uuid.substring(len - 3);
        }
        return uuid;
    }
}
