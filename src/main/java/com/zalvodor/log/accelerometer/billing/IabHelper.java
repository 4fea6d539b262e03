/*
 * Binds the store's billing service and wraps its calls behind a setup step, an inventory query
 * and a buy flow. startSetup keeps the listener and binds. Both a failed bind and
 * onServiceConnected end in finishSetup, which stores the service, null on failure, and reports
 * the outcome. Every later operation goes through checkSetupDone, which throws until a service is
 * stored and again after a disconnect. Inventory queries run as tasks posted to the main looper. A
 * purchase keeps one pending request code and listener until handleActivityResult uses them up.
 */
package com.zalvodor.log.accelerometer.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import java.util.List;
import java.util.Map;

/**
 * Talks to the store's billing service: binds it, asks whether billing is supported, queries
 * purchases and prices, and runs the buy flow. Results reach the listeners on the main thread.
 */
public class IabHelper implements ServiceConnection {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    /**
     * Reported when the store gives no buy intent, no result data, or no response code in that
     * data.
     */
    static final int RESULT_BAD_RESPONSE = -1002;

    private final Context context;
    /**
     * Posting here runs inventory work on the main thread after the current call has returned.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BillingService service;
    private IabSetupFinishedListener setupListener;
    private int purchaseRequestCode;
    private BillingListener purchaseListener;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Binds the store's billing service; the listener learns whether billing can be used. */
    public void startSetup(IabSetupFinishedListener listener) {
        // Must be stored before binding, because a failed bind calls finishSetup at once and that
        // calls this listener.
        setupListener = listener;
        Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        // bindService returning false means no service will connect, so the failure is reported
        // before startSetup returns.
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            finishSetup(null, "Billing service unavailable on device.");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        BillingService connected = BillingService.asInterface(binder);
        if (connected == null) {
            finishSetup(null, "No billing service answered.");
        } else if (connected.isBillingSupported(context.getPackageName()) != BillingService.RESULT_OK) {
            finishSetup(null, "Billing is not supported.");
        } else {
            finishSetup(connected, "Setup successful.");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // From here on, checkSetupDone throws for every operation; the setup listener is not told.
        service = null;
    }

    private void finishSetup(BillingService connected, String message) {
        service = connected;
        // The code depends only on whether a service is present and the message carries the
        // reason; for example, "Billing is not supported." comes with RESULT_BILLING_UNAVAILABLE.
        int response = connected == null ? BillingService.RESULT_BILLING_UNAVAILABLE : BillingService.RESULT_OK;
        setupListener.onIabSetupFinished(new IabResult(response, message));
    }

    private BillingService checkSetupDone(String operation) {
        if (service == null) {
            throw new IllegalStateException("Billing is not set up; cannot run " + operation);
        }
        return service;
    }

    public void queryInventoryAsync(InventoryQueryListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /** Lists the purchases and, when asked, the details of the given products. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    InventoryQueryListener listener) {
        // Checked at call time, so a missing service throws to the caller; the captured reference
        // is what the posted task uses later.
        BillingService billing = checkSetupDone("queryInventory");
        mainHandler.post(() -> {
            Inventory inventory = new Inventory();
            String packageName = context.getPackageName();
            // Inventory keys purchases by SKU, so a SKU listed twice ends up as one entry.
            for (String sku : billing.getPurchases(packageName)) {
                inventory.addPurchase(new Purchase(sku));
            }
            // Prices are asked for only when the flag is set and the list is non-null; the
            // one-argument overload passes false and null, so it gets purchases only.
            if (querySkuDetails && moreSkus != null) {
                for (Map.Entry<String, String> price : billing.getPrices(packageName, moreSkus).entrySet()) {
                    inventory.addSkuDetails(price.getKey(), new SkuDetails(price.getValue()));
                }
            }
            // In this method the result is RESULT_OK whenever the task reaches this line, and the
            // listener runs on the main thread.
            listener.onQueryInventoryFinished(
                    new IabResult(BillingService.RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    /** Opens the store's buy screen; its result comes back through handleActivityResult(). */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   BillingListener listener, String extraData) {
        Intent buyIntent = checkSetupDone("launchPurchaseFlow")
                .getBuyIntent(context.getPackageName(), sku, extraData);
        // The listener hears the failure at once with a null purchase; nothing is launched and the
        // pending state is left as it was.
        if (buyIntent == null) {
            listener.onPurchaseFinished(new IabResult(RESULT_BAD_RESPONSE, "Unable to buy " + sku), null);
            return;
        }
        // Only one purchase is tracked: a second launch before the first result replaces this code
        // and listener.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(buyIntent, requestCode);
    }

    /** Returns false when the result is not the buy screen's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No pending purchase, or another request code, means the result is not ours.
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
        BillingListener listener = purchaseListener;
        // Cleared before the callback, so a second result with the same code returns false and the
        // listener is called only once.
        purchaseListener = null;

        IabResult result;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(BillingService.RESULT_USER_CANCELED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(RESULT_BAD_RESPONSE, "No data in the purchase result.");
        } else {
            // A missing response extra falls back to RESULT_BAD_RESPONSE.
            int response = data.getIntExtra(BillingService.RESPONSE_CODE, RESULT_BAD_RESPONSE);
            result = new IabResult(response, response == BillingService.RESULT_OK
                    ? "Purchase successful." : "Problem purchasing item.");
        }
        // Success is only possible in the branch where data was non-null, so reading the SKU here
        // cannot meet a null intent; for example, RESULT_CANCELED gives RESULT_USER_CANCELED and a
        // null purchase.
        listener.onPurchaseFinished(result,
                result.isSuccess() ? new Purchase(data.getStringExtra(BillingService.PURCHASED_SKU)) : null);
        return true;
    }
}
