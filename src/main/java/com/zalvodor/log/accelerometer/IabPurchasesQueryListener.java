/*
 * Handles the query for the user's owned purchases, which is started after billing setup. It
 * checks whether the remove-ad product is owned, and if it is not, it starts a second asynchronous
 * query for that product's details, whose result goes to the application's price listener. When
 * ownership differs from the application's current flag, it updates the flag and saves it to
 * default shared preferences. Exceptions are sent to the crash log.
 */
package com.zalvodor.log.accelerometer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalvodor.log.accelerometer.billing.IabResult;
import com.zalvodor.log.accelerometer.billing.Inventory;
import com.zalvodor.log.accelerometer.billing.InventoryQueryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Listen to query user purchases results
 */
class IabPurchasesQueryListener implements InventoryQueryListener {
    final AccelerometerApp app;

    IabPurchasesQueryListener(AccelerometerApp app) {
        this.app = app;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Crashlytics.log(Log.INFO, AccelerometerApp.logTag, "mQueryUserPurchasesFinished: begin.");

        // Is it a failure?
        if (inventory == null || result == null || result.isFailure()) {
            Crashlytics.log(Log.ERROR, AccelerometerApp.logTag, "Query Inventory failure.");
            return;
        }

		try {
			boolean newIsRemoveAd = inventory.hasPurchase("com.example.log.accelerometer.remove_ad");
			Crashlytics.setBool("newIsRemoveAd", newIsRemoveAd);

			// If not purchased yet, query the product price
			if (!newIsRemoveAd) {
				List<String> skuList = new ArrayList<>();
				skuList.add("com.example.log.accelerometer.remove_ad");

				Crashlytics.log(Log.INFO, AccelerometerApp.logTag, "Start mHelper.queryInventoryAsync(mQueryForPriceFinished)");
				app.billingHelper.queryInventoryAsync(true, skuList, app.priceListener);
			}

			// Writes only when the state changed; for example, a stored true with the product no
			// longer reported as owned sets both the flag and the preference to false.
			if (newIsRemoveAd != app.isPurchased) {
				Crashlytics.log(Log.INFO, AccelerometerApp.logTag, "mIsRemovedAd has changed.");

				app.isPurchased = newIsRemoveAd;
				// Save preference that we purchased Remove Ads
				final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit();
				edit.putBoolean(app.getString(R.string.pref_remove_ad_is_purchased), app.isPurchased);
				edit.apply();
			}

			Crashlytics.log(Log.INFO, AccelerometerApp.logTag, "RemoveAd: " + app.isPurchased);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
    }
}
