/*
 * Dialog preference for picking the diet plan's start date. The picker opens at the plan's start
 * date when one exists. Accepting stores the picked date as a long and shows it as a long date
 * string. The summary override turns that stored long back into the same readable form.
 */
package net.cachapa.libra.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import net.cachapa.libra.R;
import net.cachapa.libra.data.Plan;
import net.cachapa.libra.util.LDate;

public class StartDatePreference extends DialogPreference {
	private DatePicker datePicker;

	public StartDatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.dialog_date);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		datePicker = (DatePicker) view.findViewById(R.id.datePicker);

		LDate startDate = new Plan(getContext()).getStartDate();
		// Without a start date the picker keeps its default date.
		if (startDate != null) {
			// The month is made zero-based for DatePicker; no change listener is passed.
			datePicker.init(startDate.getYear(), startDate.getMonth() - 1, startDate.getDay(), null);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		SharedPreferences prefs = getSharedPreferences();
		// Checking contains keeps the 0 default of getLong from being shown as a date.
		if (prefs.contains(getKey()))
			setSummary(String.valueOf(prefs.getLong(getKey(), 0)));
		
		return super.onCreateView(parent);
	}

	@Override
	public void setSummary(CharSequence summary) {
		if (summary != null)
			super.setSummary(new LDate(Long.valueOf(summary.toString()), 0).toLongString());
		else
			super.setSummary(null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			int year = datePicker.getYear();
			// DatePicker months are zero-based, so one is added for LDate, e.g. 0 becomes January
			// as 1.
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();
			LDate date = new LDate(year, month, day);
			persistLong(date.toLong());
			super.setSummary(date.toLongString());
		}
	}
}
