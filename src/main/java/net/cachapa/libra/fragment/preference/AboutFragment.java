/*
 * Preference fragment that also listens for preference clicks; its handler returns false, so it
 * never claims a click.
 */
package net.cachapa.libra.fragment.preference;

import android.preference.Preference;
import android.preference.PreferenceFragment;

public class AboutFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}
}
