/*
 * Robolectric tests of SettingsActivity: the save-mode summary, a buy entry shown only when the
 * app's billing fields allow it, toolbar and up navigation, and the sensor info screen it opens.
 * The tests set the app's billing fields directly rather than running billing. find looks up
 * top-level preferences by title. findByClass searches the view tree depth-first for a given
 * widget type.
 */
package com.zalvodor.log.accelerometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The app object whose billing fields the settings screen reads while it is created.
     */
    private final AccelerometerApp app = (AccelerometerApp) RuntimeEnvironment.getApplication();

    private static Preference find(PreferenceScreen screen, String title) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // Only top-level preferences are searched; null when no title matches.
            if (title.contentEquals(screen.getPreference(i).getTitle())) return screen.getPreference(i);
        }
        return null;
    }

    private static View findByClass(View view, Class<?> type) {
        // The view itself counts as a match, and otherwise the first match in depth-first order is
        // returned.
        if (type.isInstance(view)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findByClass(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void settingsScreenShowsPreferencesToolbarAndUp() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListPreference saveMode = (ListPreference) activity.findPreference("save_data_list");
        assertEquals("Values and image", saveMode.getSummary());
        // Calling the change listener directly with "2" updates the summary without saving the
        // preference.
        saveMode.getOnPreferenceChangeListener().onPreferenceChange(saveMode, "2");
        assertEquals("Image only", saveMode.getSummary());
        // With the billing fields at their defaults, the buy entry is not on the screen.
        assertNull(find(screen, app.getString(R.string.pref_title_buy)));

        Toolbar toolbar = (Toolbar) findByClass(activity.getWindow().getDecorView(), Toolbar.class);
        // The only ImageButton checked for here is the first one inside the toolbar; clicking it
        // finishes the activity.
        findByClass(toolbar, ImageButton.class).performClick();
        assertTrue(activity.isFinishing());

        SettingsActivity second = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Handling the home item returns true, starts MainActivity and finishes the settings
        // screen.
        assertTrue(second.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void buyPreferenceOnlyWhileBillingWorksAndNotBought() {
        // Set before the activity is built, because the preferences are decided while it is
        // created.
        app.isBillingOk = true;
        app.removeAdPrice = "$0.99";
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference buy = find(activity.getPreferenceScreen(), app.getString(R.string.pref_title_buy));
        // The summary contains the price that the app holds.
        assertEquals("Buy once for $0.99 to remove the ads", buy.getSummary());
        assertEquals(BuyProductActivity.class.getName(), buy.getIntent().getComponent().getClassName());

        // Once a purchase is recorded, the entry is hidden even though billing works and a price
        // is known.
        app.isPurchased = true;
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull(find(activity.getPreferenceScreen(), app.getString(R.string.pref_title_buy)));
    }

    @Test
    public void sensorInfoOpensFromSettingsAndShowsAccelerometer() {
        // A sensor with a known name, minimum delay and maximum range, so the info screen's text
        // can be checked against them.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensor).setName("Test accelerometer");
        shadowOf(sensor).setMinDelay(10000);
        shadowOf(sensor).setMaximumRange(39.2f);
        shadowOf((SensorManager) app.getSystemService(SensorManager.class)).addSensor(sensor);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Clicking the sensor info entry should start SensorInfoActivity.
        find(screen, app.getString(R.string.pref_title_sensor_info)).performClick(screen);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(SensorInfoActivity.class.getName(), open.getComponent().getClassName());

        SensorInfoActivity info = Robolectric.buildActivity(SensorInfoActivity.class, open).setup().get();
        assertEquals("Test accelerometer", ((TextView) info.findViewById(R.id.textSensorName)).getText().toString());
        assertEquals("10000", ((TextView) info.findViewById(R.id.textSensorMinDelay)).getText().toString());
        assertEquals("39.2", ((TextView) info.findViewById(R.id.textSensorMaximumRange)).getText().toString());
        // The info screen shows home as up, and its parent is the settings screen.
        assertTrue((info.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(SettingsActivity.class.getName(), info.getParentActivityIntent().getComponent().getClassName());
    }
}
