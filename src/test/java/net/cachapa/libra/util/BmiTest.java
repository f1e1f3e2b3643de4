/*
 * Checks BMI from weight and height, the weight for a given BMI and height, the ideal weight, the
 * level name on each side of the boundaries, and the label list.
 */
package net.cachapa.libra.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BmiTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bmiLevelsAndWeights() {
		// 80 / 1.8² = 80 / 3.24 ≈ 24.69.
		assertEquals(24.69f, Bmi.calculateBMI(80f, 1.8f), 0.01f);
		assertEquals(80f, Bmi.getWeight(Bmi.calculateBMI(80f, 1.8f), 1.8f), 0.001f);
		// 22 × 3.24 = 71.28, the weight for a BMI of 22 at 1.8 m.
		assertEquals(71.28f, Bmi.getIdealWeight(1.8f), 0.01f);

		assertEquals("Underweight", Bmi.getLevelName(18.4f, app));
		// 18.5 is already Normal and 25 already Overweight, so the lower bound of each level is
		// inclusive.
		assertEquals("Normal", Bmi.getLevelName(18.5f, app));
		assertEquals("Overweight", Bmi.getLevelName(25f, app));
		assertEquals("Obese", Bmi.getLevelName(35f, app));
		assertEquals(Bmi.values.length, Bmi.getInstance(app).getLabels().length);
		// The labels match Bmi.values in count and begin with "Normal".
		assertEquals("Normal", Bmi.getInstance(app).getLabels()[0]);
	}
}
