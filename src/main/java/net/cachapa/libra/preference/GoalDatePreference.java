/*
 * Dialog preference for picking a diet plan's goal date. On bind, the picker starts at the plan's
 * goal date or today. Each date change feeds the picked date into a Plan and previews the
 * resulting weekly weight change and daily energy change. Accepting stores the date as a long, and
 * the summary path turns that long back into a readable date.
 */
package net.cachapa.libra.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import net.cachapa.libra.R;
import net.cachapa.libra.data.Plan;
import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.UnitManager;

public class GoalDatePreference extends DialogPreference implements DatePicker.OnDateChangedListener {
	private DatePicker datePicker;
	private TextView value1Text;
	private TextView value2Text;
	/**
	 * Created on each dialog bind and updated by refreshValues, so the preview numbers follow the
	 * picker.
	 */
	private Plan plan;
	private UnitManager unitManager;

	public GoalDatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.dialog_goal_date);
		unitManager = UnitManager.getInstance(context);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		value1Text = (TextView) view.findViewById(R.id.value1TextView);
		value2Text = (TextView) view.findViewById(R.id.value2TextView);

		plan = new Plan(getContext());
		LDate goalDate = plan.getGoalDate();
		if (goalDate == null)
			goalDate = new LDate();
		// DatePicker months are zero-based while LDate months run from 1; passing this routes
		// picker changes to onDateChanged.
		datePicker.init(goalDate.getYear(), goalDate.getMonth() - 1, goalDate.getDay(), this);

		refreshValues();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		SharedPreferences prefs = getSharedPreferences();
		// The summary is set only when a value is stored, so the 0 default of getLong is never
		// shown as a date.
		if (prefs.contains(getKey()))
			setSummary(String.valueOf(prefs.getLong(getKey(), 0)));

		return super.onCreateView(parent);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		refreshValues();
	}

	@Override
	public void setSummary(CharSequence summary) {
		// The summary text must be the stored long in decimal; other text makes Long.valueOf throw
		// NumberFormatException.
		if (summary != null)
			super.setSummary(new LDate(Long.valueOf(summary.toString()), 0).toLongString());
		else
			super.setSummary(null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			LDate goalDate = readPickedDate();
			persistLong(goalDate.toLong());
			super.setSummary(goalDate.toLongString());
		}
	}

	protected void setValue1(String value) {
		value1Text.setText(value);
	}

	protected void setValue2(String value) {
		value2Text.setText(value);
	}

	private LDate readPickedDate() {
		int goalYear = datePicker.getYear();
		// Turns the picker's zero-based month back into LDate's range, e.g. March comes back as 2
		// and becomes 3.
		int goalMonth = datePicker.getMonth() + 1;
		int goalDay = datePicker.getDayOfMonth();
		return new LDate(goalYear, goalMonth, goalDay);
	}

	private void refreshValues() {
		// Setting the goal date first makes getChange reflect the date now shown in the picker.
		plan.setGoalDate(readPickedDate());

		// Index 0 holds the weight change, index 1 the energy change
		float[] values = plan.getChange();
		String value1;
		String value2;
		// When getChange returns null, both fields show the not-available string.
		if (values != null) {
			value1 = String.format(getContext().getString(R.string.weight_per_week), unitManager
					.toWeightUnit(values[0]));
			// The plan's energy change is in kcal.
			value2 = unitManager.toEnergyUnit(unitManager.isKcal() ? values[1] : UnitManager.kcalToKj(values[1]))
					+ getContext().getString(R.string.energy_per_day);
		} else {
			value1 = getContext().getString(R.string.not_available);
			value2 = value1;
		}
		setValue1(value1);
		setValue2(value2);
	}
}
