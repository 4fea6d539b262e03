/*
 * Prompts for a rating after enough launches, collects a star rating and then either sends an
 * email message or opens the store page. countLaunch counts launches in the "apprater" preferences
 * and calls showFeedbackScreen once the thresholds are met; that starts this activity and sets a
 * flag that ends all later counting and prompting. askHowToImprove stores the rating and swaps the
 * stars for a message form; sendMessage, goToPlayStore and forgetForFeedback each record an event
 * and finish.
 */
package com.zalvodor.log.accelerometer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Implement a view for send feedback and rating.
 */
public class LeaveFeedbackActivity extends AppCompatActivity {
    private static final String logTag = LeaveFeedbackActivity.class.getSimpleName();
    private AccelerometerApp app;
    private int rating;

    /**
     * <b>Be sure to call this function from the first activity</b><br>
     * Call this at each app launch and it will show
     * the feedback screen when it's time
     *
     * @param context context to use for accessing SharedPreferences
     */
    public static void countLaunch(Context context, Application app) {
        // Prompts after at least 3 launches and at least one day, 86,400,000 ms, since the first
        // launch; a third launch two hours after the first is only counted, and a later one past
        // the day prompts.
        final int min_launches_until_prompt = 3;
        final int days_until_prompt = 1;

        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Once the flag is set, launches are no longer counted.
        if (prefs.getBoolean("dontshowagain", false)) {
            Log.i(logTag, "Don't show again.");
            return;
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            Log.i(logTag, "launch_count = " + Long.toString(launch_count));

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero means no first launch is stored yet, so this launch's time starts the waiting
            // period.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            Log.i(logTag, "date_firstlaunch = " + Long.toString(date_firstLaunch));

            // Wait at least n days before opening
            if (launch_count >= min_launches_until_prompt) {
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (days_until_prompt * 24 * 60 * 60 * 1000)) {
                    showFeedbackScreen(context, editor);
                }
            }

            // Saves the counter and first-launch time; when the prompt was shown,
            // showFeedbackScreen has already committed them together with the flag.
            editor.apply();
        }
    }

    /**
     * Show feedback screen without condition.
     */
    public static void showFeedbackScreen(Context context, SharedPreferences.Editor editor) {
        // With a null editor the screen opens but the flag is not set, so later launches are still
        // counted.
        context.startActivity(new Intent(context, LeaveFeedbackActivity.class));
        if(editor!=null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
    }

    public void askHowToImprove(View view) {
        ImageButton button1 = (ImageButton) findViewById(R.id.starButton1);
        ImageButton button2 = (ImageButton) findViewById(R.id.starButton2);
        ImageButton button3 = (ImageButton) findViewById(R.id.starButton3);
        ImageButton button4 = (ImageButton) findViewById(R.id.starButton4);
        // The clicked view's id gives the rating, 1 for starButton1 or any other view; stars up to
        // it are filled, so rating 3 fills buttons 1 to 3 and outlines 4.
        rating = 1;
        if (view.getId() == R.id.starButton2) rating = 2;
        else if (view.getId() == R.id.starButton3) rating = 3;
        else if (view.getId() == R.id.starButton4) rating = 4;

        app.trackEvent(R.string.event_category_feedback_screen,
                R.string.event_button_star, Integer.toString(rating));

        button1.setImageResource(R.drawable.ic_star_grey600_48dp);
        button2.setImageResource(rating >= 2 ? R.drawable.ic_star_grey600_48dp : R.drawable.ic_star_outline_grey600_48dp);
        button3.setImageResource(rating >= 3 ? R.drawable.ic_star_grey600_48dp : R.drawable.ic_star_outline_grey600_48dp);
        button4.setImageResource(rating >= 4 ? R.drawable.ic_star_grey600_48dp : R.drawable.ic_star_outline_grey600_48dp);
        // Hides the star row and shows the message form that sendMessage reads.
        findViewById(R.id.moduleRateButtons).setVisibility(View.INVISIBLE);
        findViewById(R.id.moduleFeedback).setVisibility(View.VISIBLE);
    }

    public void forgetForFeedback(View view) {
        app.trackEvent(R.string.event_category_feedback_screen,
                R.string.event_button_forget, null);
        finish();
    }

    public void goToPlayStore(View view) {
        app.trackEvent(R.string.event_category_feedback_screen,
                R.string.event_button_goToPlayStore, null);
        // Opens the app's store details page through a market URI and closes this screen whatever
        // the rating.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.log.accelerometer")));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_leave_feedback);
        app = (AccelerometerApp) getApplication();
        app.trackScreen(logTag);
    }

    public void sendMessage(View view) {
        String message = ((EditText) findViewById(R.id.editTextMessage)).getText().toString();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.messageSubject));
        // The body template receives the rating, 0 if no star was clicked, and the typed text; the
        // mailto data sends the intent to apps that handle email.
        emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.messageBody), rating, message));
        emailIntent.setData(Uri.parse("mailto:feedback@app.example"));
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(emailIntent);

        app.trackEvent(R.string.event_category_feedback_screen,
                R.string.event_button_send_message, null);
        finish();
    }
}
