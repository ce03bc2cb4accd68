/*
 * A beacon test screen. On creation it initializes BlueToothRecognizer and starts a BeaconFinder
 * scan whose change callback writes the changed beacon into one text view. The start button asks
 * BlueToothRecognizer for a scan 200 ms later, and its two callbacks fill one view with every
 * beacon found and another with the nearest one. The BeaconFinder scan is stopped in finish.
 */
package com.renlerix.narrator.biz.home;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.renlerix.narrator.R;
import com.renlerix.narrator.bluetooth.BeaconFinder;
import com.renlerix.narrator.bluetooth.BlueToothRecognizer;
import com.renlerix.narrator.bluetooth.IBeaconRecord;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends AppCompatActivity {
	private static final String TAG = "MainActivity";

	/**
	 * Static, so each new instance's onCreate replaces it.
	 */
	private static Handler mHandler;

	private BluetoothAdapter mBluetoothAdapter;

	private TextView native_txt;
	private TextView native_auto;
	private TextView native_top;
	private WebView native_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Created on the UI thread with no looper argument, so the runnable posted by scan runs on
		// the main thread.
		mHandler = new Handler();

		native_auto = findViewById(R.id.tv_main_auto);
		native_txt = findViewById(R.id.tv_main_info);
		native_top = findViewById(R.id.tv_main_top);


		// init recognizer
		BlueToothRecognizer.getInstance().init(getApplication());

		// start beacon scan
		BeaconFinder.getInstance().startScanBeaconChange(getApplication(), new BeaconFinder.IBeaconScanCallback() {
			@Override
			public void onBeaconChanged(IBeaconRecord beaconRecord, boolean didFound) {
				// show address, museum id, major and minor of the changed beacon
				String refresh = "autoupdate:\n" + beaconRecord.address
						+ " id: " + BeaconFinder.getInstance().getMuseumId(beaconRecord)
						+ " major: " + beaconRecord.major
						+ " minor: " + beaconRecord.minor;
				// The text is rebuilt on every change, whether didFound is true or false.
				native_auto.setText(refresh);
			}
		});

		Button start = findViewById(R.id.btn_start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				scan();
			}
		});



	}

	private void scan() {
		// Each click posts another delayed start request, 200 ms after that click.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				BlueToothRecognizer.getInstance().startScan(new BlueToothRecognizer.IBluetoothCallback() {
					@Override
					public void onResult(Map<String, IBeaconRecord> map) {
						String refresh = "list:\n";
						// Each entry adds one line: its address key, then the record's major,
						// minor, accuracy, rssi, tx power, distance and raw fields.
						for (Object key : map.keySet()) {
							String address = key.toString();
							IBeaconRecord val = map.get(address);
							refresh += (address + " major: " + val.major + " minor: " + val.minor + " acc: " + val.accuracy
									+ " rssi: " + val.rssi + " txpower: " + val.tx_power + " dis: " + val.distance + " raw: " +val.raw + "\n");
						}
						native_txt.setText(refresh);

					}
					@Override
					public void onNearestResult(IBeaconRecord record) {
						String refresh = "nearest:\n" + record.address
								+ " major: " + record.major
								+ " minor: " + record.minor
								+ " acc: " + record.accuracy
								+ " rssi: " + record.rssi
								+ " txpower: " + record.tx_power
								+ " dis: " + record.distance
								+ " raw: " + record.raw
								+ "\n";
						native_top.setText(refresh);
					}
				});
			}
		}, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the default EventBus only when this instance is currently registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}


	@Override
	public void finish() {
		// Beacon scanning is stopped here, before super.finish, so a destroy that does not go
		// through finish does not reach this stop.
		BeaconFinder.getInstance().stopScanBeacon();
		super.finish();
	}

}
