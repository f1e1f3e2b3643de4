/*
 * Shows the advanced preference screen from an XML resource and adds an options menu. Its revert
 * item sets both the smoothing-day and forecast-day settings back to 7 through the shared
 * preferences manager.
 */
package net.cachapa.libra.fragment.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import net.cachapa.libra.R;
import net.cachapa.libra.util.PrefsManager;

public class AdvancedFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.advanced_preferences);
		// Without this flag the fragment's onCreateOptionsMenu is not called, so the revert item
		// would never appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.advanced_prefs, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_revert) {
			PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
			prefsManager.updateValue("smoothingDaysPreference", 7);
			prefsManager.updateValue("forecastDaysPreference", 7);
			return true;
		}

		// Other menu items are left unhandled so the host activity can act on them.
		return false;
	}
}
