/*
 * Completes a purchase flow started by the buy activity. On success for the remove-ad product it
 * saves a purchased flag in default shared preferences and sets the application's purchased flag.
 * A null or failed result is only logged, so nothing is recorded. A purchase of any other product
 * changes nothing, and every path ends by finishing the activity.
 */
package com.zalvodor.log.accelerometer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalvodor.log.accelerometer.billing.BillingListener;
import com.zalvodor.log.accelerometer.billing.IabResult;
import com.zalvodor.log.accelerometer.billing.Purchase;

/**
 * Callback for when a purchase is finished
 */
class IabPurchaseFinishedListener implements BillingListener {
    final BuyProductActivity activity;

    IabPurchaseFinishedListener(BuyProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(IabResult result, Purchase purchase) {

        // Is it a failure?
        if (result == null) {
            Crashlytics.log(Log.ERROR, BuyProductActivity.logTag, "Error purchasing: result is null.");
            activity.finish();
            return;
        }

        if (result.isFailure()) {
            Crashlytics.log(Log.ERROR, BuyProductActivity.logTag, "Error purchasing: " + result);
            activity.finish();
            return;
        }

        String sku = purchase.getSku();
        AccelerometerApp app = activity.app;
		{
			if (sku.equals("com.example.log.accelerometer.remove_ad")) {
				// Save preference that we purchased Remove Ads
				final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
				edit.putBoolean(activity.getString(R.string.pref_remove_ad_is_purchased), true);
				// apply writes in the background; the in-memory application flag set next is what
				// the main screen's updateAds reads on resume to drop the banner.
				edit.apply();
				activity.app.isPurchased = true;
			}
		}
        activity.finish();
    }
}
