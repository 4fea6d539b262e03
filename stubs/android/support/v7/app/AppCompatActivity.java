package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's compat base activity: a plain framework activity.
 */
public class AppCompatActivity extends Activity {

    /** The action bar wrapper, or null when the theme gives no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
