package com.b.a;

import android.util.Log;

/**
 * Stand-in for the crash reporter kit: its log lines, caught exceptions and keys are written to
 * android.util.Log. The crash-report service itself is not rebuilt.
 */
public class h {
    private static final String TAG = "CrashReporter";

    public static void a(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void a(Throwable throwable) {
        Log.e(TAG, "Caught exception", throwable);
    }

    public static void a(String key, boolean value) {
        Log.i(TAG, key + " = " + value);
    }
}
