package com.android.vending.billing;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store's in-app billing service interface, with only the calls that the app's
 * billing helper makes. The store hands it over in-process through its binder.
 */
public interface BillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.BillingService";

    int RESULT_OK = 0;
    int RESULT_USER_CANCELED = 1;
    int RESULT_BILLING_UNAVAILABLE = 3;

    /** Extras of the buy screen's answer: its response code and the product bought. */
    String RESPONSE_CODE = "RESPONSE_CODE";
    String PURCHASED_SKU = "PURCHASED_SKU";

    /** RESULT_OK when the store sells in-app products to this package. */
    int isBillingSupported(String packageName);

    /** The products this package owns. */
    List<String> getPurchases(String packageName);

    /** The prices of those of the given products that the store sells, by product. */
    Map<String, String> getPrices(String packageName, List<String> skus);

    /** The intent of the store's buy screen for the product, or null when it sells no such product. */
    Intent getBuyIntent(String packageName, String sku, String developerPayload);

    /** The service behind a binder that the store handed over, or null when there is none. */
    static BillingService asInterface(IBinder binder) {
        return binder == null ? null : (BillingService) binder.queryLocalInterface(DESCRIPTOR);
    }
}
