/*
 * Main screen that hosts the accelerometer bead view, toggles recording from a button, and shows
 * or removes a banner ad depending on the application's purchased flag. Each resume reads three
 * settings from default shared preferences, copies them into the view's fields and starts sensor
 * listening; each pause stops it, so the sensor is active only while this screen is in front.
 * Button handlers report an analytics event and a crash-log entry before acting, and the settings
 * button passes the billing state on as intent extras.
 */
package com.zalvodor.log.accelerometer;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {

	private static final String TAG = MainActivity.class.getSimpleName();

	private AdView adView;

	private AccelerometerApp app;
	private AccelerometerBeadView beadView;

	/**
	 * Enables advertising-id collection on the tracker, then sends a fresh ad request on every
	 * call; the view is looked up only when no reference is held.
	 */
	private void loadAd() {
		app.getTracker().enableAdvertisingIdCollection(true);
		if (adView == null)
			adView = (AdView) findViewById(R.id.adView);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad.
		adView.loadAd(adRequest);
	}

	private void destroyAd() {
		// Clears the reference after destroying, so a second call does nothing and a later loadAd
		// looks the view up again.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}

	public void accelerometerRecording(View view) {
		Button b = (Button) findViewById(R.id.buttonRecording);
		// The view's recording state chooses the action: stopping saves the data and relabels the
		// button to start, while starting relabels it to stop.
		if (beadView.isRecording()) {
			// Stop recording
			app.trackEvent(R.string.event_category_main_screen,
					R.string.event_button_stop, null);
			Crashlytics.log(Log.INFO, TAG, "Button [STOP] clicked.");
			beadView.saveData();
			b.setText(getString(R.string.buttonStartRecording));
		} else {
			// Start recording
			app.trackEvent(R.string.event_category_main_screen,
					R.string.event_button_rec, null);
			Crashlytics.log(Log.INFO, TAG, "Button [REC] clicked.");
			beadView.startRecording();
			b.setText(getString(R.string.buttonStopRecording));
		}
	}

	/**
	 * Called from onCreate and from every onResume, so a purchase completed in another activity
	 * removes the ad when the user comes back here.
	 */
	public void updateAds() {
		if (app.isPurchased) {
			destroyAd();
		} else {
			loadAd();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporter
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_main);

		app = (AccelerometerApp) getApplication();
		app.trackScreen(TAG);

		// Get our view
		beadView = (AccelerometerBeadView) findViewById(R.id.myAccelerometerBeadView);

		// Launch count
		LeaveFeedbackActivity.countLaunch(this, getApplication());
		
		updateAds();
	}

	@Override
	protected void onDestroy() {
		destroyAd();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Crashlytics.log(Log.INFO, TAG, "Main activity: onPause()");
		// Stop measuring
		if (beadView != null)
			beadView.stopListening();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Crashlytics.log(Log.INFO, TAG, "Main activity: onResume()");

		if (beadView != null) {
			// Both boolean settings default to true when they have never been saved.
			boolean isRemoveGravity = PreferenceManager
					.getDefaultSharedPreferences(this).getBoolean(
							getString(R.string.pref_key_remove_gravity), true);

			Crashlytics.log(Log.INFO, TAG, "isRemoveGravity=" + isRemoveGravity);
			app.trackEvent(R.string.settings_category, R.string.settings_gravity,
					String.valueOf(isRemoveGravity));

			boolean isShowPeaks = PreferenceManager.getDefaultSharedPreferences(
					this).getBoolean(getString(R.string.pref_key_show_peaks),
					true);

			Crashlytics.log(Log.INFO, TAG, "isShowPeaks=" + isShowPeaks);
			app.trackEvent(R.string.settings_category, R.string.settings_peaks,
					String.valueOf(isShowPeaks));

			String saveModeStr = PreferenceManager.getDefaultSharedPreferences(
					this).getString(getString(R.string.pref_key_save_data), "0");
			// The save mode is stored as a string, as list preferences store their values; the
			// default "0" parses to 0, and a non-numeric value throws NumberFormatException here.
			int saveMode = Integer.valueOf(saveModeStr);

			Crashlytics.log(Log.INFO, TAG, "saveMode=" + saveModeStr);
			app.trackEvent(R.string.settings_category, R.string.settings_record,
					saveModeStr);

			// Send properties to view
			beadView.useFilter = isRemoveGravity;
			beadView.showPeaks = isShowPeaks;
			beadView.saveMode = saveMode;

			// Start measuring
			beadView.startListening();
		}

		updateAds();
	}

	public void openSettingsActivity(View view) {
		app.trackEvent(R.string.event_category_main_screen,
				R.string.event_button_settings, null);
		Crashlytics.log(Log.INFO, TAG, "Button [SETTINGS] clicked.");
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		// These are snapshots of the application object at click time; removeAdPrice can still be
		// null if no price query has finished.
		settingsIntent.putExtra("com.example.log.accelerometer.is_billing_ok", app.isBillingOk);
		settingsIntent.putExtra("com.example.log.accelerometer.is_purchased", app.isPurchased);
		settingsIntent.putExtra("com.example.log.accelerometer.removead_price", app.removeAdPrice);
		startActivity(settingsIntent);
	}

	public void resetAccelerometerPeaks(View view) {
		app.trackEvent(R.string.event_category_main_screen,
				R.string.event_button_reset, null);
		Crashlytics.log(Log.INFO, TAG, "Button [RESET] clicked.");
		beadView.clearPeaks();
	}
}
