package com.zalvodor.log.accelerometer.billing;

/**
 * A product that the store sells, with its price as the store shows it.
 */
public class SkuDetails {
    /**
     * The price text as the store formats it, for example "$0.99", shown unchanged.
     */
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
