package com.zalvodor.log.accelerometer.billing;

/**
 * Callback for when the billing setup has finished.
 */
public interface IabSetupFinishedListener {
    /**
     * Succeeds only when the bound service says billing is supported for this package.
     */
    void onIabSetupFinished(IabResult result);
}
