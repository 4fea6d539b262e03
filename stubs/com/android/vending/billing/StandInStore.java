package com.android.vending.billing;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A plain stand-in for the store's billing service; the store itself is not rebuilt. It answers
 * that billing is supported, knows the products and prices it is given and lists no purchase.
 * Its buy screen answers "cancelled" unless a test's own call to markBought() marks the product
 * bought; the answer rides on the buy screen's intent, which hands it back as its result.
 */
public class StandInStore extends Binder implements BillingService {
    public static final String ACTION_BUY = "com.android.vending.billing.BUY";

    private final Map<String, String> prices;
    private final Set<String> bought = new HashSet<>();

    public StandInStore(Map<String, String> prices) {
        this.prices = new HashMap<>(prices);
        attachInterface(this, DESCRIPTOR);
    }

    /** For a test's own use only: the product counts as bought from now on. */
    public void markBought(String sku) {
        bought.add(sku);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    @Override
    public List<String> getPurchases(String packageName) {
        return new ArrayList<>(bought);
    }

    @Override
    public Map<String, String> getPrices(String packageName, List<String> skus) {
        Map<String, String> known = new HashMap<>();
        for (String sku : skus) {
            if (prices.containsKey(sku)) known.put(sku, prices.get(sku));
        }
        return known;
    }

    @Override
    public Intent getBuyIntent(String packageName, String sku, String developerPayload) {
        if (!prices.containsKey(sku)) return null;
        Intent buyIntent = new Intent(ACTION_BUY).putExtra(PURCHASED_SKU, sku);
        return buyIntent.putExtra(RESPONSE_CODE, bought.contains(sku) ? RESULT_OK : RESULT_USER_CANCELED);
    }
}
