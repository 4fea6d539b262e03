/*
 * Shows the properties of the device's default accelerometer on a screen with an Up button in the
 * action bar. It gets the sensor from the system sensor service and fills seven text views with
 * its name, vendor, version, minimum delay, resolution, maximum range and power draw. If the
 * service is missing or reports no accelerometer, every field keeps its layout text.
 */
package com.zalvodor.log.accelerometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Display sensor info screen activity
 */
public class SensorInfoActivity extends AppCompatActivity {

	private final String TAG = SensorInfoActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporter
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_sensor_info);
		((AccelerometerApp) getApplication()).trackScreen(TAG);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		// Stays null when the service is absent or throws UnsupportedOperationException, which
		// skips all the text updates below.
		Sensor accelerometer = null;
		try {
			SensorManager sManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			accelerometer = (sManager == null) ? null : sManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		} catch (UnsupportedOperationException ex) {
			Log.e(TAG, "No sensor manager.");
		}

		if (accelerometer != null) {
			// Display sensor name:
			String str;
			str = accelerometer.getName();
			TextView tvSName = (TextView) findViewById(R.id.textSensorName);
			tvSName.setText(str);
			// Display vendor name:
			str = accelerometer.getVendor();
			TextView tvSVendor = (TextView) findViewById(R.id.textSensorVendor);
			tvSVendor.setText(str);
			// Display version:
			str = String.valueOf(accelerometer.getVersion());
			TextView tvSVersion = (TextView) findViewById(R.id.textSensorVersion);
			tvSVersion.setText(str);
			// Display minimum delay:
			str = String.valueOf(accelerometer.getMinDelay());
			TextView tvSMinDelay = (TextView) findViewById(R.id.textSensorMinDelay);
			tvSMinDelay.setText(str);
			// Display resolution:
			str = String.format("%.3f", accelerometer.getResolution());
			TextView tvSResolution = (TextView) findViewById(R.id.textSensorResolution);
			tvSResolution.setText(str);
			// Display maximum range:
			str = String.format("%.1f", accelerometer.getMaximumRange());
			TextView tvSMaxRange = (TextView) findViewById(R.id.textSensorMaximumRange);
			tvSMaxRange.setText(str);
			// Display power consumption:
			str = String.format("%.2f", accelerometer.getPower());
			TextView tvSPower = (TextView) findViewById(R.id.textSensorPowerConsumption);
			tvSPower.setText(str);
		}
	}
}
