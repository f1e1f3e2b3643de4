/*
 * Builds the settings header list from R.xml.preference_headers and lets headers open only
 * fragment classes under one package.
 */
package net.cachapa.libra;

import android.preference.PreferenceActivity;

import java.util.List;

/**
 * The settings screen: lists the preference screens of R.xml.preference_headers and opens each.
 */
public class Preferences extends PreferenceActivity {
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    /**
     * Only the screens of fragment.preference may be opened here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // A plain prefix test on the class name: deeper packages under it pass, and every other
        // name is refused.
        return fragmentName.startsWith("net.cachapa.libra.fragment.preference.");
    }
}
