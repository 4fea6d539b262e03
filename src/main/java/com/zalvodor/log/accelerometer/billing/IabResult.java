package com.zalvodor.log.accelerometer.billing;

import com.android.vending.billing.BillingService;

/**
 * The outcome of a billing operation: the store's response code and a message.
 */
public class IabResult {
    /**
     * Only RESULT_OK is success; every other code, including the local -1002, is a failure.
     */
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingService.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // For logs only; the message is not meant for the user.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
