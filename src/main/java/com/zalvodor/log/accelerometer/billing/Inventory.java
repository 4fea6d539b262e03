package com.zalvodor.log.accelerometer.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the user's purchases and the details of the products asked for.
 */
public class Inventory {
    /**
     * Keyed by sku, so a repeated sku keeps only the last entry.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addSkuDetails(String sku, SkuDetails details) {
        skuDetails.put(sku, details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        // Null for any sku whose details were not queried.
        return skuDetails.get(sku);
    }
}
