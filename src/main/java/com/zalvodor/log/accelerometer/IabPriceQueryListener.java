/*
 * Handles the result of an inventory query made for product details and stores the remove-ad
 * price, as a display string, on the application object. A null result stops at once, and a failed
 * result or a null inventory is only logged. Any exception from looking up or reading the product
 * details goes to the crash log instead of propagating, and the stored price is then left as it
 * was.
 */
package com.zalvodor.log.accelerometer;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalvodor.log.accelerometer.billing.IabResult;
import com.zalvodor.log.accelerometer.billing.Inventory;
import com.zalvodor.log.accelerometer.billing.InventoryQueryListener;

/**
 * Listen to query price result
 * Handles a finished query and update price for product
 */
class IabPriceQueryListener implements InventoryQueryListener {
    /**
     * Shared application object whose removeAdPrice field receives the price; the settings screen
     * reads that field later to build the summary of the buy preference.
     */
    final AccelerometerApp app;

    IabPriceQueryListener(AccelerometerApp app) {
        this.app = app;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Crashlytics.log(Log.INFO, AccelerometerApp.logTag, "mQueryForPriceFinished: begin.");

        // Is it a failure?
        if (result == null) {
            Crashlytics.log(Log.ERROR, AccelerometerApp.logTag, "Problem getting price from billing: result=null");
            return;
        }

        if (inventory != null) {
            if (!result.isFailure()) {
				try {
					Crashlytics.log(Log.INFO, AccelerometerApp.logTag, "Get price…");
					// Save price which will be displayed if user refresh Settings activity
					app.removeAdPrice = inventory.getSkuDetails("com.example.log.accelerometer.remove_ad").getPrice();
					Crashlytics.log(Log.INFO, AccelerometerApp.logTag, "Price for remove advertisement: " + app.removeAdPrice);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
            } else {
                Crashlytics.log(Log.ERROR, AccelerometerApp.logTag, "Problem getting price: " + result);
            }
        } else {
            Crashlytics.log(Log.ERROR, AccelerometerApp.logTag, "Inventory is null.");
        }
    }
}
