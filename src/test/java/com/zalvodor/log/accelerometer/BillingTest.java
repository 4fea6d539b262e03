/*
 * Robolectric tests of the billing path through the app. StoreDeviceApp registers a StandInStore
 * as the service that answers the helper's bind intent, so setup connects to it. setUp idles the
 * main looper so that the connection and the posted inventory queries have run before any
 * assertion. The tests cover what setup fills in, buying with and without the store marking the
 * product bought, and an app where no service answers the bind.
 */
package com.zalvodor.log.accelerometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.StandInStore;
import com.zalvodor.log.accelerometer.billing.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BillingTest.StoreDeviceApp.class)
public class BillingTest {
    /**
     * The product the store prices at "$0.99" and that markBought flags as owned.
     */
    static final String REMOVE_AD = "com.example.log.accelerometer.remove_ad";

    /** The app on a device whose store answers the billing bind with the stand-in store. */
    public static class StoreDeviceApp extends AccelerometerApp {
        final StandInStore store = new StandInStore(Map.of(REMOVE_AD, "$0.99"));

        @Override
        public void onCreate() {
            // Has to happen before super.onCreate, because that call creates the helper and binds
            // right away.
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.STORE_PACKAGE),
                    new ComponentName(IabHelper.STORE_PACKAGE, "BillingService"), store);
            super.onCreate();
        }
    }

    private AccelerometerApp app;

    @Before
    public void setUp() {
        app = (AccelerometerApp) RuntimeEnvironment.getApplication();
        // The service connection and the posted inventory tasks are delivered on the main looper,
        // so nothing is filled in until it idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean savedPurchase() {
        return PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.pref_remove_ad_is_purchased), false);
    }

    /** Opens the buy screen, lets the store's buy screen answer, and returns the buy screen. */
    private BuyProductActivity buy() {
        // setup() drives the activity to resumed; the test expects it to have started the store's
        // buy screen for a result.
        BuyProductActivity activity = Robolectric.buildActivity(BuyProductActivity.class).setup().get();
        ShadowActivity.IntentForResult storeScreen = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent is passed back as the result data with RESULT_OK, so the response
        // code and SKU come from that intent's extras.
        shadowOf(activity).receiveResult(storeScreen.intent, Activity.RESULT_OK, storeScreen.intent);
        return activity;
    }

    private static int banner(ActivityController<MainActivity> main) {
        return main.get().findViewById(R.id.adView).getVisibility();
    }

    @Test
    public void setupQueriesPurchasesThenPrice() {
        assertTrue(app.isBillingOk);
        assertFalse(app.isPurchased);
        assertEquals("$0.99", app.removeAdPrice);

        ((StoreDeviceApp) app).store.markBought(REMOVE_AD);
        // Running onCreate again re-reads the saved flag and repeats setup against the same store,
        // which now reports the product as owned.
        app.onCreate(); // the next start finds the purchase
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isPurchased);
        assertTrue(savedPurchase());
    }

    @Test
    public void buyWithDefaultStoreClosesUnpaid() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, banner(main));
        // When the product was never marked bought, the buy screen still finishes, but no purchase
        // is recorded or saved.
        assertTrue(buy().isFinishing());
        assertFalse(app.isPurchased);
        assertFalse(savedPurchase());
        // Pausing and resuming gives MainActivity its chance to check the purchase again before
        // the banner is checked.
        main.pause().resume();
        assertEquals(View.VISIBLE, banner(main));
    }

    @Test
    public void buyMarkedBoughtSavesPurchaseAndRemovesBanner() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((StoreDeviceApp) app).store.markBought(REMOVE_AD);
        assertTrue(buy().isFinishing());
        assertTrue(app.isPurchased);
        assertTrue(savedPurchase());
        main.pause().resume();
        // Once the purchase is saved, the banner is hidden after the resume.
        assertEquals(View.GONE, banner(main));
    }

    @Test
    @Config(application = AccelerometerApp.class)
    public void noStoreLeavesBillingOffAndBuyScreenCloses() {
        assertFalse(app.isBillingOk);
        assertNull(app.removeAdPrice);
        BuyProductActivity activity = Robolectric.buildActivity(BuyProductActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());
    }
}
