/*
 * Converts between weight, height and body mass index with static arithmetic and names the range a
 * value falls in. getIdealWeight is getWeight at a fixed index. A lazily built single instance
 * holds the names of the ranges that start at each threshold, read once from string resources.
 */
package net.cachapa.libra.util;

import android.content.Context;

import net.cachapa.libra.R;

/**
 * Body mass index: weight in kilograms over the square of the height in meters.
 */
public class Bmi {
	/**
	 * Ascending thresholds: below the first is underweight, then normal, overweight and obese.
	 */
	public static final float[] values = {18.5f, 25f, 30f};

	/**
	 * At 1.75 m, getIdealWeight gives 22 × 3.0625 = 67.375 kg.
	 */
	private static final float IDEAL_BMI = 22f;

	private static Bmi instance;

	private final String[] labels;

	private Bmi(Context context) {
		labels = new String[] {
				context.getString(R.string.bmi_normal),
				context.getString(R.string.bmi_overweight),
				context.getString(R.string.bmi_obese)
		};
	}

	public static Bmi getInstance(Context context) {
		if (instance == null) {
			// Keeps only the application context; labels are read in the locale active at this
			// first call.
			instance = new Bmi(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Label i names the range from values[i] up to the next threshold.
	 */
	public String[] getLabels() {
		return labels;
	}

	public static float calculateBMI(float weightKg, float heightM) {
		// Example: 70 kg at 1.75 m gives 70 / 3.0625 ≈ 22.86. A height of zero gives infinity or
		// NaN under float division.
		return weightKg / (heightM * heightM);
	}

	public static float getWeight(float bmi, float heightM) {
		return bmi * heightM * heightM;
	}

	public static float getIdealWeight(float heightM) {
		return getWeight(IDEAL_BMI, heightM);
	}

	public static String getLevelName(float bmi, Context context) {
		// Each test is strict, so a value equal to a threshold falls in the higher range: 25 is
		// overweight.
		if (bmi < values[0]) {
			return context.getString(R.string.bmi_underweight);
		} else if (bmi < values[1]) {
			return context.getString(R.string.bmi_normal);
		} else if (bmi < values[2]) {
			return context.getString(R.string.bmi_overweight);
		}
		return context.getString(R.string.bmi_obese);
	}
}
