package android.support.v7.app;

import android.app.ActionBar;

/**
 * Stand-in for the support library's action bar wrapper, over the framework action bar.
 */
public class a_2 {
    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Shows or hides the Up arrow. */
    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
