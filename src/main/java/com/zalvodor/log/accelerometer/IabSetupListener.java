/*
 * Starts the billing chain once the billing helper has connected. On a successful setup it marks
 * billing as usable on the application object and starts the asynchronous purchases query, whose
 * result goes to the application's purchases listener. A null or unsuccessful result is only
 * logged and leaves isBillingOk untouched, and the settings screen offers a buy entry only when
 * that flag is true.
 */
package com.zalvodor.log.accelerometer;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalvodor.log.accelerometer.billing.IabResult;
import com.zalvodor.log.accelerometer.billing.IabSetupFinishedListener;

/**
 * Billing setup finished listener
 */
class IabSetupListener implements IabSetupFinishedListener {
    final AccelerometerApp app;

    IabSetupListener(AccelerometerApp app) {
        this.app = app;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Crashlytics.log(Log.INFO, AccelerometerApp.logTag, "onIabSetupFinished: begin.");

        // Is billing setup complete?
        if (result == null) {
            Crashlytics.log(Log.ERROR, AccelerometerApp.logTag, "Problem setting up In-app Billing: result is null.");
            return;
        }

        if (!result.isSuccess()) {
            Crashlytics.log(Log.ERROR, AccelerometerApp.logTag, "Problem setting up In-app Billing: " + result);
            return;
        }

        // IAB is fully set up. Now query the purchases
        // to determine if remove ad is purchased
        app.isBillingOk = true;

        // Exceptions thrown while starting the query are logged here, so a billing error does not
        // end the app.
        try {
            Crashlytics.log(Log.INFO, AccelerometerApp.logTag, "Hooray, IAB is fully set up!");
            app.billingHelper.queryInventoryAsync(app.purchasesListener);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
