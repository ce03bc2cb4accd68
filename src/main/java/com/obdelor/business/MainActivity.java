/*
 * Shows activity_main. Each tap on button1 asks BusinessSystemInfo for the number of running app
 * processes and discards the count.
 */
package com.obdelor.business;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {
	public Context mContext = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Kept in a field so the click listener can pass the activity as its Context.
		mContext = this;
		Button button = findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				BusinessSystemInfo.getNumsOfProcesses(mContext);
			}
			
		});
	}


}
