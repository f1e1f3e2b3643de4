/*
 * Loads the chart preference screen from its XML resource into a fragment built on the shared
 * summary preference base class.
 */
package net.cachapa.libra.fragment.preference;

import android.os.Bundle;

import net.cachapa.libra.R;
import net.cachapa.libra.base.SummaryPreferenceFragment;

public class ChartFragment extends SummaryPreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.chart_preferences);
	}
}
