package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics tracker: the hits it is sent are written to android.util.Log. The
 * analytics service itself is not rebuilt.
 */
public class Tracker {
    private static final String TAG = "Analytics";
    private boolean advertisingIdCollection;

    /** Turns advertising id collection on or off. */
    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** Sends one hit, such as a screen view or an event, given as its parameters. */
    public void send(Map<String, String> hit) {
        Log.i(TAG, hit + (advertisingIdCollection ? " (with advertising id)" : ""));
    }
}
