package com.zalvodor.log.accelerometer.billing;

/**
 * Callback for when an inventory query has finished.
 */
public interface InventoryQueryListener {
    /**
     * IabHelper calls this on the main thread, always with an OK result.
     */
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
