/*
 * Converts and formats heights, weights, body fat and energy between metric values (meters,
 * kilograms) and the units chosen in the preferences. getInstance creates one shared object, which
 * registers itself with PrefsManager. Most methods read the preferences on every call, while the
 * energy unit is cached in useKcal and refreshed by the preference listener. The toLocale methods
 * turn meters or kilograms into display units, and the toUniversal methods turn display input
 * back. The to*Unit methods build strings, and their toUnit flag says whether the value still
 * needs converting from meters or kilograms.
 */
package net.cachapa.libra.util;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("DefaultLocale")
public class UnitManager implements PrefsManager.OnPrefsChangeListener {
    public static final float METRIC_DEFAULT_HEIGHT = 1.7f;
    public static final int METRIC_DEFAULT_WEIGHT = 80;
    public static final int METRIC_DEFAULT_BODY_FAT = 15;

    /**
     * Equals 1 / KCAL_PER_KG: 1 / 7716 ≈ 0.0001296 kg per kcal.
     */
    public static final float KG_PER_KCAL = 0.00012960083f;
    public static final int KCAL_PER_KG = 7716;

    /**
     * Created lazily by getInstance; later calls get the same object whatever Context they pass.
     */
    private static UnitManager instance;
    private PrefsManager prefs;
    private boolean useKcal;

    /**
     * useKcal is read from the preferences here; a later change to the energy-unit preference
     * reaches this object through onPrefsChangeListener, which passes it to setKcal.
     */
    protected UnitManager(Context context) {
        prefs = PrefsManager.getInstance(context);
        prefs.addPrefsListener(this);

        // Any setting other than exactly "kcal" selects kilojoules.
        useKcal = prefs.energyUnits.equals("kcal");
    }

    @Override
    public void onPrefsChangeListener(String key) {
        // Only the energy unit needs refreshing here, because every other unit is read from prefs
        // at each call.
        if (key.equals(PrefsManager.ENERGY_UNITS)) {
            setKcal(prefs.energyUnits.equals("kcal"));
        }
    }

    public static UnitManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnitManager(context);
        }

        return instance;
    }

    // Conversion methods

    public int feetInchesToInches(int feet, int inches) {
        return feet * 12 + inches;
    }

    public int[] inchesToFeetInches(int inches) {
        // Splits total inches into whole feet and the rest: 70 inches gives {5, 10}.
        return new int[]{inches / 12, inches % 12};
    }

    public static float feetToMeters(float feet) {
        return (float) 0.3048 * feet;
    }

    public static float metersToFeet(float meters) {
        return meters * 3.28084f;
    }

    public static float lbsToKg(float lbs) {
        return 0.45359236f * lbs;
    }

    public static float kgToLbs(float kg) {
        return 2.2046225f * kg;
    }

    public static float kjToKcal(float kj) {
        // Uses 4.186 kJ per kcal, the same factor kcalToKj multiplies by.
        return kj / 4.186f;
    }

    public static float kcalToKj(float kcal) {
        return kcal * 4.186f;
    }

    // General methods

    public boolean isKcal() {
        return useKcal;
    }

    public boolean isMetricHeight() {
        return prefs.isMetricHeight;
    }

    public boolean isMetricWeight() {
        return prefs.weightUnits.equals("kilograms");
    }

    public boolean isWeightFat() {
        return prefs.bodyFatTypes.equals("weight");
    }

    public boolean isStones() {
        return prefs.weightUnits.equals("stones");
    }

    public void setKcal(boolean useKcal) {
        this.useKcal = useKcal;
    }

    public float convertMass(float mass) {
        // Converts to pounds when fat is shown as a percentage and weights are not metric; with
        // fat shown as weight, the value is returned as given.
        if (!isWeightFat()) {
            return convertWeight(mass);
        } else {
            return mass;
        }
    }

    public String getHeightUnit() {
        if (isMetricHeight()) {
            return "m";
        }

        return "in";
    }

    public String getWeightUnit() {
        if (isMetricWeight()) {
            return "kg";
        }

        return "lbs";
    }

    public float convertWeight(float value) {
        if (!isMetricWeight()) {
            return kgToLbs(value);
        }

        return value;
    }

    /**
     * Gives energy per kilogram whatever the weight unit: 7716 kcal, or 7716 × 4.186 ≈ 32299 kJ.
     */
    public float getEnergyPerWeightUnit() {
        if (useKcal) {
            return KCAL_PER_KG;
        } else {
            return KCAL_PER_KG * 4.186f;
        }
    }

    public String getEnergyUnit() {
        if (useKcal) {
            return "kcal";
        } else {
            return "kJ";
        }
    }

    /**
     * The weight is in the displayed unit and is first brought to kilograms: 1 lb becomes 0.4536
     * kg, about 3500 kcal or 14651 kJ.
     */
    public float weightToEnergy(float weight) {
        if (!isMetricWeight()) {
            weight = lbsToKg(weight);
        }

        float kcal = weight * KCAL_PER_KG;
        if (useKcal) {
            return kcal;
        } else {
            return kcalToKj(kcal);
        }
    }

    public String toHeightUnit(float value) {
        return toHeightUnit(value, true);
    }

    public String toHeightUnit(float value, boolean toUnit) {
        if (prefs.isMetricHeight) {
            return String.format("%.2f m", value);
        } else {
            // With toUnit false the value is already in feet. The whole part gives the feet, and
            // the fraction times 12, rounded, gives the inches, padded to two places: 1.75 m is
            // 5.741 ft, shown as "5ft  9in".
            if (toUnit)
                value = metersToFeet(value);
            return String.format("%dft %2din", (int) value, (int) Util.Round(value * 12 % 12, 0));
        }
    }

    public float toLocaleHeight(float value) {
        if (prefs.isMetricHeight) {
            return value;
        } else {
            return metersToFeet(value);
        }
    }

    public float toUniversalHeight(float value) {
        if (prefs.isMetricHeight) {
            return value;
        } else {
            return feetToMeters(value);
        }
    }

    public String toShortHeightUnit(float value, boolean toUnit) {
        if (prefs.isMetricHeight) {
            return String.format("%.2f", value);
        } else {
            // Feet are rounded to one decimal before the split, so this is coarser than
            // toHeightUnit: 1.75 m becomes 5.7 ft and prints "5'8''".
            if (toUnit)
                value = Util.Round(metersToFeet(value), 1);
            return String.format("%d'%d''", (int) value, (int) Util.Round(value * 12 % 12, 0));
        }
    }

    public String toWeightUnit(float value) {
        return toWeightUnit(value, true);
    }

    public String toWeightUnit(float value, boolean toUnit) {
        if (isMetricWeight()) {
            return String.format("%.1f kg", value);
        }

        // Pounds are rounded to 0.1 before the stone split; with toUnit false the value is taken
        // to be in pounds already.
        if (toUnit)
            value = Util.Round(kgToLbs(value), 1);
        if (isStones()) {
            // One stone is 14 lbs. The value is cast to int before dividing. Example: 180.5 lbs
            // gives "12st 12.5". The sign is written apart, so a loss under a stone keeps it:
            // -2.2 lbs gives "-0st 2.2".
            return String.format("%s%dst %.1f", value < 0 ? "-" : "", (int) Math.abs(value) / 14, Util.Round(Math.abs(value) % 14, 1));
        }
        return String.format("%.1f lbs", value);
    }

    public String toMediumFatUnit(float value, boolean toUnit) {
        if (isWeightFat()) {
            return toMediumWeightUnit(value, toUnit);
        } else {
            return String.format("%.1f", value);
        }
    }

    public String toMediumWeightUnit(float value, boolean toUnit) {
        if (toUnit)
            value = Util.Round(kgToLbs(value), 1);

        if (isStones()) {
            // Same split as toWeightUnit but with no spaces and no separate sign: 180.5 lbs gives
            // "12s12.5".
            return String.format("%ds%.1f", (int) value / 14, Util.Round(Math.abs(value) % 14, 1));
        }

        return String.format("%.1f", value);
    }

    public float toLocaleWeight(float value) {
        if (isMetricWeight()) {
            return value;
        } else {
            return kgToLbs(value);
        }
    }

    public float toUniversalWeight(float value) {
        if (isMetricWeight()) {
            return value;
        } else {
            return lbsToKg(value);
        }
    }

    public String toEnergyUnit(float value) {
        // No conversion happens here, so the value must already be in the chosen energy unit,
        // which only picks the label. The value is rounded to a whole number before the cast.
        value = Util.Round(value, 0);
        if (useKcal) {
            return ((int) value) + " kcal";
        } else {
            return ((int) value) + " kJ";
        }
    }

    public String toFatUnit(float weight, float value) {
        return toFatUnit(weight, value, true);
    }

    public String toFatUnit(float weight, float value, boolean toUnit) {
        if (isWeightFat()) {
            return toWeightUnit(value, toUnit);
        } else {
            if (toUnit) {
                // Fat mass becomes a percentage of body weight, and a zero weight gives 0 instead
                // of a division by zero: 15 kg of 80 kg is 18.75, printed "18.8%". With toUnit
                // false the value is already a percentage.
                value = (weight != 0) ? (value / weight * 100f) : 0;
            }
            return String.format("%.1f%%", Util.Round(value, 1));
        }
    }

    public float toLocaleFat(float weight, float value) {
        if (isWeightFat()) {
            return toLocaleWeight(value);
        } else {
            // Gives the same percentage as toFatUnit, but unrounded.
            return (weight != 0) ? (value / weight * 100f) : 0;
        }
    }

    public float toUniversalFat(float weight, float value) {
        if (!isWeightFat()) {
            // A percentage becomes a mass in the weight's unit before toUniversalWeight converts
            // it, so weight must be in the displayed unit: 20% of 180 lbs is 36 lbs, about 16.3
            // kg.
            value = value / 100f * weight;
        }
        return toUniversalWeight(value);
    }

    public String toShortFatUnit(float value, boolean toUnit) {
        if (isWeightFat()) {
            return toShortWeightUnit(value, toUnit);
        } else {
            return String.format("%d", (int) value);
        }
    }

    public String toShortWeightUnit(float value, boolean toUnit) {
        if (toUnit) {
            value = Util.Round(kgToLbs(value), 0);
        }

        if (isStones()) {
            // The remaining pounds are padded to two digits: 170 lbs gives "12s02".
            return String.format("%ds%02d", (int) value / 14, (int) Util.Round(Math.abs(value) % 14, 0));
        }

        return String.valueOf((int) value);
    }

    public static String toSignedValue(String value) {
        // Adds a plus to anything that does not start with a minus, so "0.0 kg" becomes "+0.0 kg".
        if (value.charAt(0) != '-') {
            return "+" + value;
        } else {
            return value;
        }
    }

    public String convertHeightToImperial(float heightMeters) {
        // Floors the feet and rounds the remaining inches: 1.75 m is 5.741 ft, giving "5 ft 9 in".
        double heightFeet = heightMeters / 0.3048;

        int feet = (int) Math.floor(heightFeet);
        int inches = (int) Math.round((heightFeet - feet) * 12);

        return feet + " ft " + inches + " in";
    }
}
