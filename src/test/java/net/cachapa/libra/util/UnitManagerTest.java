/*
 * Checks how UnitManager formats and converts weight, body fat, height and energy, under the
 * metric and the imperial preferences, and under stones. Each case writes the unit preferences and
 * then builds a fresh manager, so the new settings are read.
 */
package net.cachapa.libra.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import net.cachapa.libra.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();


	/**
	 * commit writes the preferences synchronously. Singletons.reset then drops the cached manager,
	 * so getInstance reads these values.
	 */
	private UnitManager unitsWith(String weightUnits, String energyUnits, String fatTypes, String heightUnits) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("weightUnitsPreference", weightUnits)
				.putString("energyUnitsPreference", energyUnits)
				.putString("bodyFatTypesPreference", fatTypes)
				.putString("heightUnitsPreference", heightUnits)
				.commit();
		Singletons.reset();
		return UnitManager.getInstance(app);
	}

	@Test
	public void metricUnits() {
		UnitManager units = unitsWith("kilograms", "kcal", "percentage", "meters");
		assertEquals("80.0 kg", units.toWeightUnit(80f));
		// Fat as a percentage of weight: 15 / 80 = 18.75%, shown as "18.8%".
		assertEquals("18.8%", units.toFatUnit(80f, 15f));
		// 20% of 80 kg gives 16 kg of fat.
		assertEquals(16f, units.toUniversalFat(80f, 20f), 0.001f);
		assertEquals("1.75 m", units.toHeightUnit(1.75f));
		assertEquals("7716 kcal", units.toEnergyUnit(units.weightToEnergy(1f)));
	}

	@Test
	public void imperialUnits() {
		UnitManager units = unitsWith("pounds", "kJ", "weight", "feet");
		// 80 kg × 2.2046 ≈ 176.4 lbs; the reverse conversion takes 176.37 back to 80.
		assertEquals("176.4 lbs", units.toWeightUnit(80f));
		assertEquals(80f, units.toUniversalWeight(176.37f), 0.01f);
		// With fat shown as weight, 15 kg becomes about 33.1 lbs.
		assertEquals("33.1 lbs", units.toFatUnit(80f, 15f));
		// The two height formats differ: the display form has a double space, and the conversion
		// form has spaces around the units.
		assertEquals("5ft  9in", units.toHeightUnit(1.75f));
		assertEquals("5 ft 9 in", units.convertHeightToImperial(1.75f));
		assertEquals(14651f, units.weightToEnergy(1f), 1f);
		assertEquals("kJ", units.getEnergyUnit());

		units = unitsWith("stones", "kcal", "percentage", "meters");
		// Both expected strings match the value taken as pounds already: 180.5 lb is 12 st (168
		// lb) plus 12.5 lb.
		assertEquals("12st 12.5", units.toWeightUnit(180.5f, false));
		// -1 kg is about -2.2 lb, shown as zero stones with a minus sign.
		assertEquals("-0st 2.2", units.toWeightUnit(-1f));
		// 170 lb is 12 st plus 2 lb, and the short form pads the pounds to two digits.
		assertEquals("12s02", units.toShortWeightUnit(170f, false));
	}
}
