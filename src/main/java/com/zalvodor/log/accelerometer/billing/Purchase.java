package com.zalvodor.log.accelerometer.billing;

/**
 * A product that the user owns.
 */
public class Purchase {
    /**
     * Only the product id is kept.
     */
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
