package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the crash reporter's starter: starting it is logged. The crash-report service
 * itself is not rebuilt.
 */
public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
        Log.i("CrashReporter", "Crash reporter started for " + context.getClass().getSimpleName()
                + " with " + kits.length + " kit(s)");
    }
}
