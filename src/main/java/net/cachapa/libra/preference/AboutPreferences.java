/*
 * Fragment that listens for preference clicks but never consumes one, since its handler always
 * returns false.
 */
package net.cachapa.libra.preference;

import android.preference.Preference;
import android.preference.PreferenceFragment;

public class AboutPreferences extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}
}
