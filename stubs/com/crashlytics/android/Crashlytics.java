package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash reporter kit: its log lines, caught exceptions and keys are written to
 * android.util.Log. The crash-report service itself is not rebuilt.
 */
public class Crashlytics {
    private static final String TAG = "CrashReporter";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Caught exception", throwable);
    }

    public static void setBool(String key, boolean value) {
        Log.i(TAG, key + " = " + value);
    }
}
