package a.a.a.a;

import android.content.Context;
import android.util.Log;

import com.b.a.h;

/**
 * Stand-in for the crash reporter's starter: starting it is logged. The crash-report service
 * itself is not rebuilt.
 */
public class f {

    public static void a(Context context, h... kits) {
        Log.i("CrashReporter", "Crash reporter started for " + context.getClass().getSimpleName()
                + " with " + kits.length + " kit(s)");
    }
}
