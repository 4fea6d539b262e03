package com.zalvodor.log.accelerometer;

import android.view.View;

/**
 * onClick listener of Up arrow toolbar button which close settings activity
 */
class SettingsFinishClickListener
        implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsFinishClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * The Up arrow finishes settings, returning to the activity that started it.
     */
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
