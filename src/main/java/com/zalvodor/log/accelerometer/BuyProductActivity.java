/*
 * Starts the in-app purchase as soon as the screen opens and routes the purchase result back
 * through the application object. onCreate sets up crash reporting and the layout, fetches
 * AccelerometerApp and then calls doTry, which the layout can call again; app must be set before
 * doTry runs.
 */
package com.zalvodor.log.accelerometer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.zalvodor.log.accelerometer.billing.BillingListener;

import io.fabric.sdk.android.Fabric;

public class BuyProductActivity extends AppCompatActivity {
    static final String logTag = BuyProductActivity.class.getSimpleName();
    AccelerometerApp app;
    BillingListener listener = new IabPurchaseFinishedListener(this);

    /**
     * A failure to start the flow is reported and closes the screen; the result arrives later
     * through onActivityResult with request code 10001.
     */
    public void doTry(View view) {
        app.trackEvent(R.string.event_category_buy_screen,
                R.string.event_button_retry, null);
        try {
            Crashlytics.log(Log.INFO, logTag, "Start purchase flow.");
            app.launchPurchaseFlow(this, "com.example.log.accelerometer.remove_ad", 10001, listener, "mypurchasetoken");
        } catch (Exception e) {
            Crashlytics.logException(e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Crashlytics.log(Log.INFO, logTag, "onActivityResult: begin.");
        // Results that the application's billing handler does not claim go to the default
        // handling.
        if (!app.handleActivityResult(requestCode, resultCode, data)) {
            Crashlytics.log(Log.INFO, logTag, "onActivityResult: unrelated to in-app billing.");
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Crashlytics.log(Log.INFO, logTag, "onActivityResult: related to in-app billing.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_buy_product);

        app = (AccelerometerApp) getApplication();
        app.trackScreen(logTag);

        doTry(null);
    }
}
