/*
 * Tape dialog for choosing a goal weight. The tape works in the user's weight unit, while stored
 * values stay in the universal unit, converting both ways. As the tape moves, the dialog shows the
 * BMI for the chosen weight when a height is stored. It also shows the difference from the latest
 * recorded weight when one exists.
 */
package net.cachapa.libra.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.cachapa.libra.R;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.util.Bmi;
import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.util.UnitManager;
import net.cachapa.libra.view.TapeView;

public class GoalWeightPreference extends TapePreference implements TapeView.OnValueChangedListener {
	private UnitManager unitManager;
	private PrefsManager prefsManager;
	/**
	 * Read once in the constructor, so a weight recorded after this preference is created is not
	 * reflected.
	 */
	private Value latestValue;

	public GoalWeightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		unitManager = UnitManager.getInstance(getContext());
		prefsManager = PrefsManager.getInstance(getContext());
		latestValue = ValuesManager.getInstance(getContext()).getLatestValue(false);
	}

	@Override
	protected String formatValue(float value) {
		return unitManager.toWeightUnit(value);
	}

	@Override
	protected float getValue() {
		return unitManager.toUniversalWeight(getTapeView().getValue());
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		float height = prefsManager.height;

		float weight;
		// A stored goal comes first. Without one the tape starts at the ideal weight for the
		// height, or at 80 when no height is set either.
		if (height > 0) {
			// We have our height!
			weight = prefsManager.goalWeight;
			if (weight < 0) {
				// We had no valid goal weight, set it to ideal weight
				weight = Bmi.getIdealWeight(height);
			}
		}
		// Use a default value
		else
			weight = prefsManager.goalWeight > 0 ? prefsManager.goalWeight : UnitManager.METRIC_DEFAULT_WEIGHT;

		// The tape shows the user's unit, so the universal weight is converted before it is set.
		weight = unitManager.toLocaleWeight(weight);

		TapeView tapeView = getTapeView();
		tapeView.setValue(weight, false);

		tapeView.setValueFormatter(new TapeView.ValueFormatter() {
			@Override
			public String formatDisplayValue(float value) {
				return unitManager.toMediumWeightUnit(value, false);
			}

			@Override
			public String formatTapeValue(float value) {
				return unitManager.toShortWeightUnit(value, false);
			}
		});

		if (prefsManager.height > 0)
			setTitle1(R.string.bmi);
		if (latestValue != null)
			setTitle2(R.string.change);

		getTapeView().setOnValueChangedListener(this);
		// Called directly once so the BMI and change fields are filled before the user moves the
		// tape.
		onValueChanged(tapeView, weight);
	}

	@Override
	public void onValueChanged(View tape, float value) {
		float valueKg = unitManager.toUniversalWeight(value);

		// BMI value
		float height = prefsManager.height;
		if (height > 0) {
			float bmi = Bmi.calculateBMI(valueKg, height);
			setValue1(String.format("%.1f", bmi));
		}

		if (latestValue != null) {
			// The sign follows goal minus latest, e.g. goal 70 against a latest weight of 75 gives
			// -5 in the universal unit before formatting.
			float change = valueKg - latestValue.getWeight();
			setValue2(unitManager.toWeightUnit(change));
		}
	}
}
