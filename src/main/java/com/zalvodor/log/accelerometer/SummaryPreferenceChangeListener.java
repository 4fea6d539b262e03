package com.zalvodor.log.accelerometer;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * A preference value change listener that updates the
 * preference's summary to reflect its new value.
 */
final class SummaryPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		String stringValue = value.toString();

		if (preference instanceof ListPreference) {
			// For list preferences, look up the correct display value in
			// the preference's 'entries' list.
			ListPreference listPreference = (ListPreference) preference;
			int index = listPreference.findIndexOfValue(stringValue);

			// Set the summary to reflect the new value.
			preference.setSummary(
					index >= 0
							? listPreference.getEntries()[index]
							: null);

		} else {
			// For all other preferences, set the summary to the value's
			// simple string representation.
			preference.setSummary(stringValue);
		}
		return true;
	}
}
