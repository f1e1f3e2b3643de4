/*
 * Shows a date picker seeded from the "time" argument and reports the chosen day to the target
 * fragment once the dialog closes. onDateSet only stores the pick and onDismiss delivers it, so
 * dismissing without a pick reports the original time.
 */
package net.cachapa.libra.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.GregorianCalendar;

import net.cachapa.libra.util.DateHelper;

public class DatePickerFragment extends DialogFragment
		implements DatePickerDialog.OnDateSetListener {

	public interface OnDateSelectedListener {
		void onDateSelected(long timestamp);
	}
	
	private long selectedTime;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments must hold a "time" timestamp. The picker takes zero-based months while
		// DateHelper's month is shifted down by one, so March (3) becomes 2.
		selectedTime = getArguments().getLong("time");
		
		DateHelper dateHelper = new DateHelper(selectedTime);
		
		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, dateHelper.getYear(), dateHelper.getMonth()-1, dateHelper.getDay());
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
	    // Update time with selected values
		selectedTime = new GregorianCalendar(year, month, day).getTimeInMillis();
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		((OnDateSelectedListener) getTargetFragment()).onDateSelected(selectedTime);
	};
}
