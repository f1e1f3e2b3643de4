/*
 * Numeric helpers: clamping, rounding to a given number of decimals, an exponentially smoothed
 * trend for a weight or fat reading, a least-squares forecast of the weight trend, and a check
 * whether the app is installed on external storage. calculateTrend reads the trend already stored
 * on the previous Value, so values have to be processed in time order. calculateWeightForecast
 * then fits a line through the weight trends stored on a list of Values.
 */
package net.cachapa.libra.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import java.util.List;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.data.StatisticsHelper;

public class Util {

    /**
     * Clamps value into the range: Between(0, 15, 10) gives 10. If minValue exceeds maxValue,
     * maxValue wins.
     */
    public static int Between(int minValue, int value, int maxValue) {
        return Math.min(Math.max(minValue, value), maxValue);
    }

    public static long Between(long minValue, long value, long maxValue) {
        return Math.min(Math.max(minValue, value), maxValue);
    }

    public static float Between(float minValue, float value, float maxValue) {
        return Math.min(Math.max(minValue, value), maxValue);
    }

    public static float Round(float value, int decimals) {
        float times = (float) Math.pow(10, decimals);
        // Scales, rounds half up and scales back: Round(18.75f, 1) goes 187.5 → 188 → 18.8.
        return Math.round(value * times) / times;
    }

    public static void calculateTrend(Value prevValue, Value value, boolean calculateWeight, float trendTime) {
        float trend;
        if (prevValue == null) {
            // Without a previous value the trend starts at the measured value
            if (calculateWeight) {
                trend = value.getWeight();
            } else {
                trend = value.getFat();
            }
        } else {
            double elapsed = value.getTime() - prevValue.getTime();

            float alpha;
            // A zero trend time makes the trend follow each reading exactly.
            if (trendTime == 0) {
                alpha = 1;
            } else {
                // The weight given to the new reading grows with the time gap. Readings one day
                // apart with trendTime 10 give alpha ≈ 0.095, and readings at the same time give
                // 0, leaving the trend unchanged.
                alpha = (float) (1.0 - Math.exp(-elapsed / (trendTime * DateUtils.DAY_IN_MILLIS)));
            }
            float prevTrendValue = calculateWeight ? prevValue.getWeightTrend() : prevValue.getFatTrend();
            float newValue = calculateWeight ? value.getWeight() : value.getFat();
            trend = prevTrendValue + alpha * (newValue - prevTrendValue);
        }

        if (calculateWeight) {
            value.setWeightTrend(trend);
        } else {
            value.setFatTrend(trend);
        }
    }

    /**
     * The values list must not be empty, since its first and last elements are read. All times are
     * shifted by the first one to keep the sums small.
     */
    public static StatisticsHelper.WeightForecast calculateWeightForecast(List<Value> values, float goalWeight) {
        // Calculate least squares
        int N = values.size();

        // First create a base time to work with smaller numbers
        long baseTime = values.get(0).getTime();

        double Sx = 0;
        double Sy = 0;
        double Sxx = 0;
        double Sxy = 0;
        for (int i = 0; i < N; i++) {
            Value value = values.get(i);
            double time = value.getTime() - baseTime;
            double trend = value.getWeightTrend();
            Sx += time;
            Sy += trend;
            Sxy += time * trend;
            Sxx += time * time;
        }
        // Get the last value in the array for future calculations.
        Value latestValue = values.get(values.size() - 1);

        // Calculate the slope
        double slope = (N * Sxy - Sx * Sy) / (N * Sxx - Sx * Sx);

        // The slope above is the change in weight per millisecond of the least-squares line
        // through the trends.
        double y2 = latestValue.getWeightTrend(); // y2 is the latest trend value
        // If no goal is set or the trend doesn't move towards it, project the trend a year past the latest value.
        // Otherwise, use the slope to find when the goal is reached.
        long x;
        // The product is positive only when the goal lies in the direction the trend is moving: a
        // trend of 82, a goal of 75 and a falling slope give (−7) × (negative) > 0.
        if (goalWeight <= 0 || (goalWeight - latestValue.getWeightTrend()) * slope <= 0) {
            x = latestValue.getTime() + DateUtils.YEAR_IN_MILLIS;
            // Projects the line one year ahead: y2 + slope × one year.
            y2 = slope * (x - latestValue.getTime()) + y2;
            return new StatisticsHelper.WeightForecast(x, (float) y2, false);
        } else {
            // Finds the time the line needs to cover the remaining distance: −7 kg at −0.1 kg per
            // day, in milliseconds, lands 70 days after the latest value.
            x = (long) (latestValue.getTime() + (goalWeight - y2) / slope);
            return new StatisticsHelper.WeightForecast(x, goalWeight, true);
        }
    }

    public static boolean isInstalledInExternalStorage( Context context ) {
        boolean externalStorage = false;

        PackageManager m = context.getPackageManager();
        try {
            // Looks this app up by its package name; if the lookup fails, internal storage is
            // assumed.
            PackageInfo p = m.getPackageInfo("net.cachapa.libra", 0);
            externalStorage = (p.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)
                    == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        } catch (PackageManager.NameNotFoundException e) {
            // Assume internal storage
        }

        return externalStorage;
    }
}
