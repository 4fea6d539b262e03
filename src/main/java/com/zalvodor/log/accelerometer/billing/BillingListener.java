package com.zalvodor.log.accelerometer.billing;

/**
 * Callback for when a purchase flow has finished.
 */
public interface BillingListener {
    /**
     * purchase is null whenever result is a failure.
     */
    void onPurchaseFinished(IabResult result, Purchase purchase);
}
