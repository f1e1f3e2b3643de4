/*
 * Base dialog preference that shows a TapeView with two optional title-value rows. Subclasses call
 * super.onBindDialogView first so the view fields are found, then configure the tape. The title
 * setters reveal a row and the value setters fill it. On accept, the value from getValue is
 * persisted as a float, and summaries are formatted through formatValue.
 */
package net.cachapa.libra.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.cachapa.libra.R;
import net.cachapa.libra.view.TapeView;

public class TapePreference extends DialogPreference {
	private TapeView tapeView;
	private TextView title1Text;
	private TextView value1Text;
	private TextView title2Text;
	private TextView value2Text;

	public TapePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.dialog_tape);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// These fields stay null until the dialog binds, so the getters and setters only work once
		// a dialog view exists.
		tapeView = (TapeView) view.findViewById(R.id.tapeView);
		title1Text = (TextView) view.findViewById(R.id.title1TextView);
		value1Text = (TextView) view.findViewById(R.id.value1TextView);
		title2Text = (TextView) view.findViewById(R.id.title2TextView);
		value2Text = (TextView) view.findViewById(R.id.value2TextView);
	}

	protected TapeView getTapeView() {
		return tapeView;
	}

	@Override
	public void setSummary(CharSequence summary) {
		// The summary text must parse as a float, e.g. "72.5" shows as 72.5 by default; other text
		// makes Float.valueOf throw.
		if (summary != null)
			super.setSummary(formatValue(Float.valueOf(summary.toString())));
		else
			super.setSummary(null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult)
			persistFloat(getValue());
	}

	/**
	 * Subclasses override this to convert the tape value into the unit that is persisted.
	 */
	protected float getValue() {
		return tapeView.getValue();
	}

	/**
	 * Makes both the title and its value row visible, so a row stays hidden until its title is
	 * set.
	 */
	protected void setTitle1(int title) {
		title1Text.setText(title);
		title1Text.setVisibility(View.VISIBLE);
		value1Text.setVisibility(View.VISIBLE);
	}

	protected void setValue1(String value) {
		value1Text.setText(value);
	}

	protected void setTitle2(int title) {
		title2Text.setText(title);
		title2Text.setVisibility(View.VISIBLE);
		value2Text.setVisibility(View.VISIBLE);
	}

	protected void setValue2(String value) {
		value2Text.setText(value);
	}

	@SuppressLint("DefaultLocale")
	protected String formatValue(float value) {
		return String.format("%.1f", value);
	}
}
