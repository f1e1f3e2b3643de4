/*
 * Tape dialog for choosing the number of smoothing days as a whole number. It opens at the stored
 * value and sets an increment and divisions of 7. When accepted, it stores an int instead of the
 * base class's float.
 */
package net.cachapa.libra.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.view.TapeView;

public class SmoothingDaysPreference extends TapePreference {
	public SmoothingDaysPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		PrefsManager prefs = PrefsManager.getInstance(getContext());

		int smoothingDays = prefs.smoothingDays;

		TapeView tapeView = getTapeView();
		tapeView.setValue(smoothingDays, false);
		tapeView.setIncrement(7);
		tapeView.setDivisions(7);

		tapeView.setValueFormatter(new TapeView.ValueFormatter() {
			@Override
			public String formatDisplayValue(float value) {
				return String.valueOf((int) value);
			}

			@Override
			public String formatTapeValue(float value) {
				return String.valueOf((int) value);
			}
		});
	}

	@Override
	public void setSummary(CharSequence summary) {
		// Overriding to disable superclass behavior
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Not calling super stops the base class from persisting a float; the tape value is
		// truncated, e.g. 14.0 is stored as 14.
		if (positiveResult)
			persistInt((int) getValue());
	}
}
