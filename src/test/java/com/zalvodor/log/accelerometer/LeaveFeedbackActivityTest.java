/*
 * Robolectric tests of the feedback prompt: when launching MainActivity opens it, and what its
 * star, send, store and forget buttons do. launch builds a fresh MainActivity and scans every
 * intent it started for the prompt. The button helper walks the window's view tree to find a
 * button by its label, since the tests click buttons by text resource. The prompt test depends on
 * the launch count and first-launch time that the app keeps in the "apprater" preferences.
 */
package com.zalvodor.log.accelerometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LeaveFeedbackActivityTest {
    /**
     * The same application object that MainActivity and the preferences use during each test.
     */
    private final AccelerometerApp app = (AccelerometerApp) RuntimeEnvironment.getApplication();

    /** Starts the main screen once and returns the feedback prompt it opened, or null. */
    private Intent launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started;
        // Drains every started intent, because MainActivity may start others before the prompt;
        // the first one naming LeaveFeedbackActivity wins.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            if (started.getComponent().getClassName().equals(LeaveFeedbackActivity.class.getName())) return started;
        }
        return null;
    }

    private static Button button(View view, String text) {
        // contentEquals compares the button's CharSequence text whatever its concrete type.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (!(view instanceof ViewGroup)) return null;
        // Depth-first search of the children; the first match is returned, and null when the
        // subtree has none.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(LeaveFeedbackActivity activity, int textId) {
        // If no button carries that text, the lookup returns null and the click throws, which
        // fails the test.
        button(activity.getWindow().getDecorView(), activity.getString(textId)).performClick();
    }

    private static int imageOf(LeaveFeedbackActivity activity, int starId) {
        // The resource id the star's drawable was created from tells filled and outline stars
        // apart.
        return shadowOf(((ImageButton) activity.findViewById(starId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void promptOnceFromThirdLaunchADayAfterTheFirst() {
        // Without an accelerometer, MainActivity opens the no-sensor screen instead, as
        // MainActivityTest shows.
        shadowOf(app.getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The first three launches happen within the same day, so none of them prompts.
        assertNull(launch());
        assertNull(launch());
        assertNull(launch());
        // A day passes since the first launch.
        SharedPreferences prefs = app.getSharedPreferences("apprater", 0);
        // 0 when no first launch has been stored yet.
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Moves the first launch back by 86,400,000 ms; commit writes synchronously, so the next
        // launch reads the earlier time.
        prefs.edit().putLong("date_firstlaunch", firstLaunch - Duration.ofDays(1).toMillis()).commit();
        Intent prompt = launch();
        assertEquals(LeaveFeedbackActivity.class.getName(), prompt.getComponent().getClassName());
        // Having prompted once, the app does not prompt on the following launch.
        assertNull(launch());
    }

    @Test
    public void starsShowMessagePartAndSendMailsRatingAndText() {
        LeaveFeedbackActivity activity = Robolectric.buildActivity(LeaveFeedbackActivity.class).setup().get();
        // Pressing the third star fills stars one to three, leaves the fourth as an outline, hides
        // the rating row and shows the feedback form.
        activity.findViewById(R.id.starButton3).performClick();
        assertEquals(R.drawable.ic_star_grey600_48dp, imageOf(activity, R.id.starButton3));
        assertEquals(R.drawable.ic_star_outline_grey600_48dp, imageOf(activity, R.id.starButton4));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.moduleRateButtons).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moduleFeedback).getVisibility());

        ((EditText) activity.findViewById(R.id.editTextMessage)).setText("Add a Z chart");
        click(activity, R.string.buttonSendMessage);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mail body is messageBody formatted with the rating 3 and the typed text.
        assertEquals(String.format(activity.getString(R.string.messageBody), 3, "Add a Z chart"),
                mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeLinkOpensMarketAndForgetCloses() {
        LeaveFeedbackActivity activity = Robolectric.buildActivity(LeaveFeedbackActivity.class).setup().get();
        // With four stars the store button sends a market VIEW intent and closes the screen.
        activity.findViewById(R.id.starButton4).performClick();
        click(activity, R.string.buttonGoToPlayStore);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(LeaveFeedbackActivity.class).setup().get();
        // A fresh screen can be closed with forget before any star is pressed.
        click(activity, R.string.buttonForget);
        assertTrue(activity.isFinishing());
    }
}
