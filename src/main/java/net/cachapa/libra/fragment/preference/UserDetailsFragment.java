/*
 * Loads the user details preference screen from its XML resource into a fragment built on the
 * shared summary preference base class.
 */
package net.cachapa.libra.fragment.preference;

import android.os.Bundle;

import net.cachapa.libra.R;
import net.cachapa.libra.base.SummaryPreferenceFragment;

public class UserDetailsFragment extends SummaryPreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.user_details_preferences);
	}
}
