/*
 * Task that BeaconFinder schedules every 2 seconds. Each run starts one 3-second Bluetooth scan.
 * When the nearest beacon arrives, it reports that beacon as changed, or else the previously kept
 * latest beacon with changed set to false.
 */
package com.renlerix.narrator.bluetooth;

import java.util.Map;

    class MyScheduledExecutor implements Runnable {

        private String jobName;
        MyScheduledExecutor() {
        }
        BeaconFinder.IBeaconScanCallback callback;
        MyScheduledExecutor(String jobName, BeaconFinder.IBeaconScanCallback callback) {
            this.jobName = jobName;
            this.callback = callback;
        }

        @Override
        public void run() {
            BlueToothRecognizer.getInstance().startScan(new BlueToothRecognizer.IBluetoothCallback() {
                @Override
                public void onResult(Map<String, IBeaconRecord> result) {

                }

                @Override
                public void onNearestResult(IBeaconRecord nearest) {
                    // checkNeedUpdateBeacon also stores an accepted beacon as the shared latest,
                    // so the else branch reports the last accepted one.
                    if (BeaconFinder.getInstance().checkNeedUpdateBeacon(nearest))
                        callback.onBeaconChanged(nearest , true);
                    else
                        callback.onBeaconChanged(BeaconFinder.getInstance().getLatest(), false);

                }
            });
        }
    }
