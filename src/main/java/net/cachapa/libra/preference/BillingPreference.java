/*
 * Dialog preference where the user picks a date that is stored as a long and shown as a readable
 * summary. Each time the dialog view is bound, the picker and the two title/value pairs are looked
 * up again, so the protected setters only work after binding. A positive close reads the picker,
 * persists the date and writes the summary through the superclass.
 */
package net.cachapa.libra.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import net.cachapa.libra.R;
import net.cachapa.libra.util.LDate;

public class BillingPreference extends DialogPreference {
	private DatePicker datePicker;
	private TextView title1TextView;
	private TextView value1TextView;
	private TextView title2TextView;
	private TextView value2TextView;

	public BillingPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.dialog_tape);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		title1TextView = (TextView) view.findViewById(R.id.title1TextView);
		value1TextView = (TextView) view.findViewById(R.id.value1TextView);
		title2TextView = (TextView) view.findViewById(R.id.title2TextView);
		value2TextView = (TextView) view.findViewById(R.id.value2TextView);
	}
	
	/**
	 * Shows the first title and its value together; calling it before the dialog is bound fails
	 * because the fields are still null.
	 */
	protected void setTitle1(int resource) {
		title1TextView.setText(resource);
		title1TextView.setVisibility(View.VISIBLE);
		value1TextView.setVisibility(View.VISIBLE);
	}

	protected void setValue1(String text) {
		value1TextView.setText(text);
	}

	protected void setTitle2(int resource) {
		title2TextView.setText(resource);
		title2TextView.setVisibility(View.VISIBLE);
		value2TextView.setVisibility(View.VISIBLE);
	}

	protected void setValue2(String text) {
		value2TextView.setText(text);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int year = datePicker.getYear();
			int month = datePicker.getMonth() + 1; // month starts at zero
			int day = datePicker.getDayOfMonth();
			
			LDate date = new LDate(year, month, day);
			persistLong(date.toLong());
			// Calls the superclass directly because the override below would try to parse this
			// readable text as a number.
			super.setSummary(date.toLongString());
			}
	}

	// The summary arrives as the stored date value and is shown as a readable date
	@Override
	public void setSummary(CharSequence summary) {
		// The summary must be the decimal text of a stored value, or Long.valueOf throws.
		LDate date = new LDate(Long.valueOf(summary.toString()).longValue());
		super.setSummary(date.toLongString());
	}
	
}
