package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the support library's compat base activity: a plain framework activity.
 */
public class e extends Activity {

    /** The action bar wrapper, or null when the theme gives no action bar. */
    public a_2 f() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a_2(actionBar);
    }
}
