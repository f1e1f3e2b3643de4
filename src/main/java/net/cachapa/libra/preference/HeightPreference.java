/*
 * Tape dialog for choosing the user's height. It opens at the stored height or a default. It
 * converts between the universal unit used for storage and the user's unit on the tape, and the
 * base class persists the result as a float.
 */
package net.cachapa.libra.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.util.UnitManager;
import net.cachapa.libra.view.TapeView;

public class HeightPreference extends TapePreference {
	private UnitManager unitManager;

	public HeightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		unitManager = UnitManager.getInstance(context);
	}

	@Override
	protected String formatValue(float value) {
		return unitManager.toHeightUnit(value);
	}

	@Override
	protected float getValue() {
		// Converts back to the universal unit so the persisted float does not depend on the user's
		// unit setting.
		return unitManager.toUniversalHeight(getTapeView().getValue());
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		PrefsManager prefsManager = PrefsManager.getInstance(getContext());
		
		float height = prefsManager.height;
		// A negative height means none is set. The default is in the universal unit and is converted
		// below.
		if (height < 0)
			height = UnitManager.METRIC_DEFAULT_HEIGHT;
		
		height = unitManager.toLocaleHeight(height);
		
		TapeView tapeView = getTapeView();
		tapeView.setValue(height, false);
		
		// Metric heights step by 0.1 on the tape; other units step by 1 with 12 divisions.
		if (unitManager.isMetricHeight())
			tapeView.setIncrement(0.1f);
		else {
			tapeView.setIncrement(1);
			tapeView.setDivisions(12);
		}
		
		tapeView.setValueFormatter(new TapeView.ValueFormatter() {
			@Override
			public String formatDisplayValue(float value) {
				return unitManager.toShortHeightUnit(value, false);
			}
			@Override
			public String formatTapeValue(float value) {
				return unitManager.toShortHeightUnit(value, false);
			}
		});
	}
}
