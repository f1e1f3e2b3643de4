/*
 * Tape dialog for choosing the number of forecast days as a whole number. It opens at the stored
 * value and sets a minimum of 2 on the tape. When the dialog is accepted, it writes an int instead
 * of the base class's float.
 */
package net.cachapa.libra.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.view.TapeView;

public class ForecastDaysPreference extends TapePreference {
	public ForecastDaysPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		PrefsManager prefs = PrefsManager.getInstance(getContext());

		int forecastDays = prefs.forecastDays;

		TapeView tapeView = getTapeView();
		tapeView.setMinValue(2);
		tapeView.setValue(forecastDays, false);
		tapeView.setIncrement(5);
		tapeView.setDivisions(5);

		tapeView.setValueFormatter(new TapeView.ValueFormatter() {
			@Override
			public String formatDisplayValue(float value) {
				// Casting truncates the tape's float for display, e.g. 7.0 shows as 7.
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
		// Not calling super keeps the base class from persisting a float; the cast truncates the
		// tape value, e.g. 12.0 is stored as 12.
		if (positiveResult)
			persistInt((int) getValue());
	}
}
