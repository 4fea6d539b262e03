/*
 * Holds the app-wide billing state, the billing helper and an analytics tracker, which every
 * activity reaches through the Application object. onCreate first loads the saved purchase flag
 * from default preferences. It then creates the IabHelper and starts setup with a listener built
 * around this app; the price and purchases listeners are built around the app the same way.
 * trackScreen and trackEvent each build a map of strings as one hit and send it through a tracker
 * created on first use. launchPurchaseFlow and handleActivityResult pass straight to the helper,
 * so they need onCreate to have run.
 */
package com.zalvodor.log.accelerometer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.Tracker;
import com.zalvodor.log.accelerometer.billing.BillingListener;
import com.zalvodor.log.accelerometer.billing.IabHelper;
import com.zalvodor.log.accelerometer.billing.InventoryQueryListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the billing state and helper, and the analytics tracker.
 */
public class AccelerometerApp extends Application {
    static final String logTag = AccelerometerApp.class.getSimpleName();

    /**
     * Package-private so that activities and tests in this package read and set these directly;
     * isBillingOk and removeAdPrice keep their defaults, false and null, until something assigns
     * them.
     */
    boolean isBillingOk;
    boolean isPurchased;
    String removeAdPrice;
    IabHelper billingHelper;
    final InventoryQueryListener priceListener = new IabPriceQueryListener(this);
    final InventoryQueryListener purchasesListener = new IabPurchasesQueryListener(this);
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read before setup starts, so a purchase saved on an earlier run counts before billing
        // setup finishes, and even when it fails.
        isPurchased = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_remove_ad_is_purchased), false);
        billingHelper = new IabHelper(this);
        // If the bind fails, the setup listener is called before this returns; otherwise it is
        // called once the service connects.
        billingHelper.startSetup(new IabSetupListener(this));
    }

    Tracker getTracker() {
        // Created on the first hit and reused for every later one.
        if (tracker == null) tracker = new Tracker();
        return tracker;
    }

    void trackScreen(String screenName) {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "screenview");
        hit.put("screen", screenName);
        getTracker().send(hit);
    }

    void trackEvent(int categoryId, int actionId, String label) {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "event");
        hit.put("category", getString(categoryId));
        hit.put("action", getString(actionId));
        // Skipped when null, so an event without a label sends no label key at all.
        if (label != null) hit.put("label", label);
        getTracker().send(hit);
    }

    void launchPurchaseFlow(Activity activity, String sku, int requestCode, BillingListener listener,
                            String extraData) {
        // Throws IllegalStateException from the helper while no billing service is connected.
        billingHelper.launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
    }

    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False when the result does not belong to the pending purchase, so the caller can handle
        // its own request codes.
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
