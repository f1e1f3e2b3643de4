package net.cachapa.libra.data;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.List;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.util.DateHelper;
import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.util.Util;

public class StatisticsHelper {
    private PrefsManager prefsManager;
    private ValuesManager valuesManager;

    /**
     * Result of a forecast: when, at what weight, and whether the goal is reached.
     */
    public static class WeightForecast {
        private long time;
        private float weight;
        private boolean goalReached;

        public WeightForecast(long time, float weight, boolean goalReached) {
            this.time = time;
            this.weight = weight;
            this.goalReached = goalReached;
        }

        public long getTime() {
            return time;
        }

        public float getWeight() {
            return weight;
        }

        public boolean reachesGoal() {
            return goalReached;
        }
    }

    public StatisticsHelper(Context context) {
        valuesManager = ValuesManager.getInstance(context);
        prefsManager = PrefsManager.getInstance(context);
    }

    public Value[] getLowestAndHighestWeightValues() {
        List<Value> values = valuesManager.getValues();
        if (values.isEmpty()) {
            return null;
        }

        // Slots: [0] lowest weight, [1] lowest trend, [2] highest weight, [3] highest trend. The
        // strict comparisons keep the first match in list order on ties. Returns null when there
        // are no values.
        Value[] value = new Value[] {values.get(0), values.get(0), values.get(0), values.get(0)};

        for (Value data : values) {
            if (value[0].getWeight() > data.getWeight()) {
                value[0] = data;
            }

            if (value[1].getWeightTrend() > data.getWeightTrend()) {
                value[1] = data;
            }

            if (value[2].getWeight() < data.getWeight()) {
                value[2] = data;
            }

            if (value[3].getWeightTrend() < data.getWeightTrend()) {
                value[3] = data;
            }
        }

        return value;
    }

    /**
     * Returns change in weight in current month
     */
    public float getMonthChange() {
        return getMonthChange(System.currentTimeMillis());
    }

    /**
     * Returns change in weight from start to end of month
     * @param time Any time in the target month
     * @return  difference in weight from first day of month to first day of next month
     */
    public float getMonthChange(long time) {
        DateHelper date = new DateHelper(time);
        date.setDate(date.getYear(), date.getMonth(), 1); // first day in month
        date.setClock(0, 0);
        // Weights are interpolated at a point in time, so the result does not depend on values
        // recorded exactly on the first of the month.
        float startWeight = valuesManager.interpolateWeight(date.getTime());

        date.setDate(date.getYear(), date.getMonth() + 1, 1); // first day in next month
        float endWeight = valuesManager.interpolateWeight(date.getTime());

        return endWeight - startWeight;
    }

    /**
     * Returns percentage change in weight from start to end of month
     *
     * @param time Any time in the target month
     * @return percentage difference in weight from first to last day of month
     */
    public float getMonthChangePercentage(long time) {
        LDate date = new LDate(time, true);
        date.setDay(1); // first day in month
        float startWeight = valuesManager.interpolateWeight(date.getTimeInMillis());

        // Measures to the last day of the month, unlike getMonthChange, which measures to the
        // first day of the next month.
        date.setDay(date.getDaysInMonth()); // last day in month
        float endWeight = valuesManager.interpolateWeight(date.getTimeInMillis());

        // Example: 80 to 78 gives -2.5. A start weight of 0 yields an infinite or NaN float, not
        // an exception.
        return (endWeight - startWeight) / startWeight * 100;
    }

    /**
     * Returns change in weight in current week
     */
    public float getWeekChange() {
        LDate date = new LDate();
        // Moves back by the days since the week's first weekday. For example, 1 and 4 move back 3
        // days, and 2 (Monday) and 1 (Sunday) move back 6.
        date.addDays(-((date.getDayOfWeek() - date.getFirstDayOfWeek() + 7) % 7)); // first day in week
        float startWeight = valuesManager.interpolateWeight(date.getTimeInMillis());

        date.addDays(7); // first day in next week
        float endWeight = valuesManager.interpolateWeight(date.getTimeInMillis());

        return endWeight - startWeight;
    }

    /**
     * Returns a weight forecast towards the goal weight
     *
     * @return Weight forecast or null if not enough data
     */
    public WeightForecast getWeightForecast() {
        // Grab values that will be used in the weight forecast
        if (valuesManager.getSize() < 2) {
            // Not enough value data
            return null;
        }

        // Find date when we should start using values (forecastDays days before the latest value)
        long valuesFromTime = valuesManager.getLatestValue(false).getTime() - prefsManager.forecastDays * DateUtils.DAY_IN_MILLIS;
        List<Value> filteredValues = valuesManager.getLatestValuesSince(valuesFromTime);
        // Abort weight forecast if no values were found
        if (filteredValues == null) {
            return null;
        }

        // Add a first value at start time, interpolated between two surrounding values
        Value start = valuesManager.interpolateValue(valuesFromTime);
        // The interpolated point is prepended only when it falls exactly at the window start,
        // which keeps it ahead of the filtered values.
        if (start != null && start.getTime() == valuesFromTime) {
            filteredValues.add(0, start);
        }

        return Util.calculateWeightForecast(filteredValues, prefsManager.goalWeight);
    }

    /**
     * Returns change in weight in the given year
     * @param date   Target year
     */
    public float getYearChange(LDate date) {
        LDate first = new LDate(date);
        first.setMonth(1);
        first.setDay(1);
        // Measures from January 1 to December 31, so any change during December 31 itself is not
        // counted.
        float startWeight = valuesManager.interpolateWeight(first.getTimeInMillis());

        first.setMonth(12);
        first.setDay(31);
        float endWeight = valuesManager.interpolateWeight(first.getTimeInMillis());

        return endWeight - startWeight;
    }

    /**
     * Returns percentage change in weight in the given year
     *
     * @param date Target year
     */
    public float getYearChangePercentage(LDate date) {
        LDate first = new LDate(date);
        first.setMonth(1);
        first.setDay(1);
        float startWeight = valuesManager.interpolateWeight(first.getTimeInMillis());

        first.setMonth(12);
        first.setDay(31);
        float endWeight = valuesManager.interpolateWeight(first.getTimeInMillis());

        // As in getMonthChangePercentage, a start weight of 0 gives an infinite or NaN result.
        return (endWeight - startWeight) / startWeight * 100;
    }
}
