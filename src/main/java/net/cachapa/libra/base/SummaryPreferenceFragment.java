/*
 * Registers for preference changes in onResume and unregisters in onPause, so summaries update
 * only while the screen is in front. On resume every stored key is refreshed once; afterwards each
 * change refreshes just its key.
 */
package net.cachapa.libra.base;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

/**
 * Shows each preference's stored value as its summary, and keeps it current when the value
 * changes. Preferences turn the stored value, given as a string, into the text they show.
 */
public class SummaryPreferenceFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Only keys that have a stored value; a preference never written keeps the summary from
		// its XML.
		for (String key : preferences.getAll().keySet()) {
			updateSummary(preferences, key);
		}
	}

	@Override
	public void onPause() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		updateSummary(preferences, key);
	}

	private void updateSummary(SharedPreferences preferences, String key) {
		Preference preference = findPreference(key);
		Object value = preferences.getAll().get(key);
		// Groups, two-state preferences, and keys without a preference or a value are left alone.
		if (preference == null || preference instanceof PreferenceGroup
				|| preference instanceof TwoStatePreference || value == null) {
			return;
		}
		if (preference instanceof ListPreference) {
			// Shows the label of the chosen entry, not the raw stored value.
			preference.setSummary(((ListPreference) preference).getEntry());
		} else {
			preference.setSummary(String.valueOf(value));
		}
	}
}
