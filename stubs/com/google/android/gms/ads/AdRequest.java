package com.google.android.gms.ads;

/**
 * Stand-in for the ad request; made by its Builder.
 */
public class AdRequest {
    AdRequest() {
    }

    /**
     * Stand-in for the ad request builder.
     */
    public static class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
