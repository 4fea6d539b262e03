package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the support library's Up navigation helper.
 */
public class NavUtils {

    /** Goes up to the parent activity that the manifest names and closes this one. */
    public static void navigateUpFromSameTask(Activity activity) {
        Intent upIntent = activity.getParentActivityIntent();
        // No parent throws NullPointerException here, not the support library's
        // IllegalArgumentException.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(upIntent);
        activity.finish();
    }
}
