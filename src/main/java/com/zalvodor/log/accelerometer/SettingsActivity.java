/*
 * Settings screen built as one list of general preferences. onCreate starts crash reporting,
 * records a screen view and reads the billing extras. onPostCreate then places a toolbar with an
 * Up button above the list and only afterwards loads the preferences. It binds the save-mode
 * list's summary to its stored value and, when billing is ready and the remove-ad product is not
 * owned, appends a buy entry that opens the purchase activity. The fragment repeats the same
 * loading for the header-based layout, which the header and multi-pane checks tie to
 * isSimplePreferences.
 */
package com.zalvodor.log.accelerometer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

/**
 * Settings activity with use preference fragments
 */
public class SettingsActivity extends PreferenceActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * One shared listener instance serves every bound preference, in the activity and in the
     * fragment alike.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new SummaryPreferenceChangeListener();
    private boolean isBillingOk, isPurchased;
    private String removeAdPrice;

    private void setupPreferences() {
        if (isSimplePreferences(this)) {
            addPreferencesFromResource(R.xml.pref_general);

			try {
				bindPreferenceSummaryToValue(findPreference("save_data_list"));
				addBuyRemoveAdsPreference(this.getPreferenceScreen(), this);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
        }
    }

    private static boolean isSimplePreferences(Context context) {
        return true;
    }

    /**
     * Masks the size bits of screenLayout; XLARGE is the largest standard size class, so the
     * comparison matches extra-large screens.
     */
    private static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Attaches the summary listener, then calls it once with the stored string (empty if unset),
     * so the summary is right before any change; a list value that matches no entry gives a null
     * summary.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        preferenceChangeListener.onPreferenceChange(preference, PreferenceManager
                .getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    /**
     * Static so the fragment can call it with its host activity; it reads the live application
     * flags. For example, with billing ready, not purchased and a price of "$0.99" known, the
     * summary is the with-price string filled with that price; otherwise it is the plain
     * description.
     */
    static void addBuyRemoveAdsPreference(PreferenceScreen pref, Activity activity) {

        // Init app object
        AccelerometerApp app = (AccelerometerApp) activity.getApplication();

        // If billing isn't ok then ignore
        if (app.isBillingOk && !app.isPurchased) {
            Preference buyProductPref = new Preference(activity);
            buyProductPref.setTitle(R.string.pref_title_buy);
            // If already have requested price make preference description contain it
            if (app.removeAdPrice != null && app.removeAdPrice.length() > 0) {
                buyProductPref.setSummary(String.format(app.getString(R.string.pref_description_buy_with_price), app.removeAdPrice));
            } else {
                buyProductPref.setSummary(R.string.pref_description_buy);
            }
            buyProductPref.setIntent(new Intent(activity, BuyProductActivity.class));
            pref.addPreference(buyProductPref);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected boolean isValidFragment(String fragmentName) {
        // Only our own preference fragment may be loaded
        return GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Headers load only when the simple mode is off; otherwise the header list stays empty and
     * onPostCreate fills the root screen directly.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        if (!isSimplePreferences(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporter
        Fabric.with(this, new Crashlytics());
        // Init setting activity
        AccelerometerApp app = (AccelerometerApp) getApplication();
        app.trackScreen(TAG);

        // Get purchases states
        Intent intent = getIntent();
        isBillingOk = intent.getBooleanExtra("com.example.log.accelerometer.is_billing_ok", false);
        isPurchased = intent.getBooleanExtra("com.example.log.accelerometer.is_purchased", false);
        removeAdPrice = intent.getStringExtra("com.example.log.accelerometer.removead_price");
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeScreen(this) && !isSimplePreferences(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to the parent activity declared for this one in the manifest.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // From Ice Cream Sandwich on, the list sits three parents below a LinearLayout root, and
        // the toolbar is inserted as that root's first child so it appears above the list; the
        // casts rely on this view hierarchy.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            LinearLayout root = (LinearLayout) findViewById(android.R.id.list)
                    .getParent().getParent().getParent();
            Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(
                    R.layout.pref_toolbar, root, false);
            root.addView(bar, 0); // insert at top
            bar.setNavigationOnClickListener(new SettingsFinishClickListener(this));
        } else {
            // On older versions the content frame is emptied and rebuilt with the list first and
            // the toolbar second, so the toolbar draws over the top of the list, which is padded
            // down by the toolbar's height.
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            ListView content = (ListView) root.getChildAt(0);

            root.removeAllViews();

            Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(
                    R.layout.pref_toolbar, root, false);

            int height;
            TypedValue tv = new TypedValue();
            // Prefers the theme's action bar size converted to pixels, and falls back to the
            // toolbar's own height.
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv,
                    true)) {
                height = TypedValue.complexToDimensionPixelSize(tv.data,
                        getResources().getDisplayMetrics());
            } else {
                height = bar.getHeight();
            }
            content.setPadding(0, height, 0, 0);

            root.addView(content);
            root.addView(bar);

            bar.setNavigationOnClickListener(new SettingsFinishClickListener(this));
        }

        // Runs after the toolbar is placed, so the preferences load into the list that now sits
        // below it.
        setupPreferences();
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        /**
         * Same loading as setupPreferences, with the host activity supplying the application for
         * the buy entry.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

			try {
				bindPreferenceSummaryToValue(findPreference("save_data_list"));
				addBuyRemoveAdsPreference(this.getPreferenceScreen(),
						this.getActivity());
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
        }
    }
}
