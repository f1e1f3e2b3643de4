/*
 * Tape dialog for choosing the plan's start weight. The tape opens at the plan's start weight,
 * falling back to the latest recorded weight and then a default, shown in the user's unit. The
 * chosen value is converted back to the universal unit and persisted as a float by the base class.
 */
package net.cachapa.libra.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.data.Plan;
import net.cachapa.libra.util.UnitManager;
import net.cachapa.libra.view.TapeView;

public class StartWeightPreference extends TapePreference {
	private UnitManager unitManager;
	/**
	 * Read once in the constructor and used only as a fallback when the plan has no start weight.
	 */
	private Value latestValue;

	public StartWeightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		unitManager = UnitManager.getInstance(getContext());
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
		Plan plan = new Plan(getContext());

		float weight = plan.getStartWeight();
		// A negative start weight means none is set.
		if (weight < 0) {
			if (latestValue != null) {
				weight = latestValue.getWeight();
			} else {
				// Set a default value
				weight = UnitManager.METRIC_DEFAULT_WEIGHT;
			}
		}

		TapeView tapeView = getTapeView();
		// Stored weights are universal, so the value is converted to the user's unit before it
		// reaches the tape.
		tapeView.setValue(unitManager.toLocaleWeight(weight), false);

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
	}
}
