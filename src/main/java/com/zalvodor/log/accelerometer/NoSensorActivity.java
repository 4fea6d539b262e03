/*
 * Shows the no-sensor layout after starting crash reporting and recording a screen view with the
 * application's tracker; the screen does nothing else.
 */
package com.zalvodor.log.accelerometer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Activity which is shown if device have no sensors
 */
public class NoSensorActivity extends AppCompatActivity {

	private static final String TAG = NoSensorActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporter
		Fabric.with(this, new Crashlytics());
		
		setContentView(R.layout.activity_no_sensor);
		((AccelerometerApp) getApplication()).trackScreen(TAG);
	}
}
