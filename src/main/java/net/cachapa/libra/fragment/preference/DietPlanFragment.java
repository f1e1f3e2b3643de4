/*
 * Shows the diet plan preferences with a delete menu item. Choosing delete opens a confirmation
 * dialog. Its positive button calls back into this fragment's onClick, which deletes the stored
 * plan. It then clears the summary of each top-level preference so the screen no longer shows the
 * deleted values.
 */
package net.cachapa.libra.fragment.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import net.cachapa.libra.R;
import net.cachapa.libra.base.SummaryPreferenceFragment;
import net.cachapa.libra.data.Plan;

public class DietPlanFragment extends SummaryPreferenceFragment
        implements DialogInterface.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.diet_plan_preferences);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_diet_plan, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            // The fragment itself is the positive listener; cancel has no listener and just
            // dismisses the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete_diet_plan)
                    .setMessage(R.string.no_undo)
                    .setPositiveButton(R.string.delete, this)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
            return true;
        }

        return false;
    }

    /**
     * Only the positive button is wired to this listener, so which is not checked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Delete button was clicked
        new Plan(getActivity()).deletePlan();

        // Notify preferences of new deletion
        for (int i=0; i<getPreferenceScreen().getPreferenceCount(); i++) {
            // Only direct children of the screen are cleared; preferences nested inside a category
            // keep their summaries.
            Preference child = getPreferenceScreen().getPreference(i);
            child.setSummary(null);
        }
    }
}
