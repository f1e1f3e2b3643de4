/*
 * Builds a read-only list of weight statistics from the stored values and shows it. onCreate
 * creates the shared adapter and starts StatisticsTask. The task's background step runs the trend,
 * database and weight builders in that fixed order, and each builder appends its rows to the
 * adapter. The list gets the adapter only in onPostExecute, so the section order on screen is the
 * call order. With no stored values, the trend and weight builders return early and only the
 * database rows are added.
 */
package net.cachapa.libra;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.data.StatisticsHelper;
import net.cachapa.libra.util.DateHelper;
import net.cachapa.libra.util.UnitManager;
import net.cachapa.libra.util.Util;

public class Statistics extends AppCompatActivity {
    /**
     * Created in onCreate before the task starts; receives the adapter only after the background
     * work finishes.
     */
    private ListView list;
    /**
     * Shared by all three builders, which append to it from the background thread before it is
     * attached to the list, so it must exist before StatisticsTask runs.
     */
    private StatisticsAdapter adapter;

    /**
     * Holds an ordered list of row objects, each of which inflates its own view; rows appear in
     * the order the add methods were called.
     */
    public class StatisticsAdapter extends BaseAdapter implements ListAdapter {
        /**
         * Section header row that shows only a string resource title.
         */
        private class SeparatorItem implements ListItem {
            private int titleId;

            public SeparatorItem(int titleId) {
                this.titleId = titleId;
            }

            @Override
            public View getView() {
                // A new view is inflated on every call, so nothing is kept between calls.
                View item = LayoutInflater.from(context).inflate(R.layout.statisticsseparator, null);

                TextView title = item.findViewById(R.id.title);
                title.setText(titleId);
                return item;
            }
        }

        /**
         * Row with a title resource and two text columns; either text may be null, as the total
         * weight change row passes for its right column.
         */
        private class StatisticsItem implements ListItem {
            private int titleId;
            private String leftText;
            private String rightText;

            /**
             * Both strings arrive already formatted; this row only places them in the layout.
             */
            public StatisticsItem(int titleId, String leftText, String rightText) {
                this.titleId = titleId;
                this.leftText = leftText;
                this.rightText = rightText;
            }

            @Override
            public View getView() {
                View item = LayoutInflater.from(context).inflate(R.layout.statisticsitem, null);

                TextView title = item.findViewById(R.id.title);
                title.setText(titleId);

                TextView left = item.findViewById(R.id.leftValue);
                left.setText(leftText);

                TextView right = item.findViewById(R.id.rightValue);
                right.setText(rightText);

                return item;
            }
        }

        /**
         * Trend row that shows six periods; index i of both arrays matches the period lengths in
         * showTrendAnalysis (7, 15, 30, 91, 183, 365 days), so each array needs at least six
         * entries.
         */
        private class TrendAnalysisItem implements ListItem {
            private float[] weights;
            private int[] energies;

            public TrendAnalysisItem(float[] weights, int[] energies) {
                this.weights = weights;
                this.energies = energies;
            }

            /**
             * Adds an explicit plus sign only to positive values, since negatives already carry a
             * minus; for example 1.234 gives "+1.23" and 0 gives "0.00" with no sign; the default
             * locale may change the decimal separator.
             */
            private String formatWeightChange(float weight) {
                if (weight > 0) {
                    return String.format("+%.2f", weight);
                } else {
                    return String.format("%.2f", weight);
                }
            }

            /**
             * Same sign rule as formatWeightChange, for whole numbers: 120 gives "+120" and -80
             * gives "-80".
             */
            private String formatEnergyChange(int energy) {
                if (energy > 0) {
                    return "+" + energy;
                } else {
                    return String.valueOf(energy);
                }
            }

            @Override
            public View getView() {
                // Weights are converted to the user's unit here at display time, while energies
                // are shown as computed.
                UnitManager unitManager = UnitManager.getInstance(Statistics.this);
                View item = LayoutInflater.from(context).inflate(R.layout.statisticstrendanalysis, null);

                ((TextView) item.findViewById(R.id.weight_per_week)).setText(String.format(getString(R.string.statistics_weight_per_week), unitManager.getWeightUnit()));
                ((TextView) item.findViewById(R.id.energy_per_day)).setText(String.format(getString(R.string.statistics_energy_per_day), unitManager.getEnergyUnit()));

                ((TextView) item.findViewById(R.id.weekWeight)).setText(formatWeightChange(unitManager.convertWeight(weights[0])));
                ((TextView) item.findViewById(R.id.weekEnergy)).setText(formatEnergyChange(energies[0]));

                ((TextView) item.findViewById(R.id.fifteenDaysWeight)).setText(formatWeightChange(unitManager.convertWeight(weights[1])));
                ((TextView) item.findViewById(R.id.fifteenDaysEnergy)).setText(formatEnergyChange(energies[1]));

                ((TextView) item.findViewById(R.id.monthWeight)).setText(formatWeightChange(unitManager.convertWeight(weights[2])));
                ((TextView) item.findViewById(R.id.monthEnergy)).setText(formatEnergyChange(energies[2]));

                ((TextView) item.findViewById(R.id.trimesterWeight)).setText(formatWeightChange(unitManager.convertWeight(weights[3])));
                ((TextView) item.findViewById(R.id.trimesterEnergy)).setText(formatEnergyChange(energies[3]));

                ((TextView) item.findViewById(R.id.semesterWeight)).setText(formatWeightChange(unitManager.convertWeight(weights[4])));
                ((TextView) item.findViewById(R.id.semesterEnergy)).setText(formatEnergyChange(energies[4]));

                ((TextView) item.findViewById(R.id.yearWeight)).setText(formatWeightChange(unitManager.convertWeight(weights[5])));
                ((TextView) item.findViewById(R.id.yearEnergy)).setText(formatEnergyChange(energies[5]));

                return item;
            }
        }

        private Context context;
        private LinkedList<ListItem> items;

        /**
         * The context is used for layout inflation by every row class.
         */
        public StatisticsAdapter(Context context) {
            this.context = context;
            items = new LinkedList<>();
        }

        public void addSeparator(int titleId) {
            items.add(new SeparatorItem(titleId));
        }

        public void addStatisticsItem(int titleId, String leftText, String rightText) {
            items.add(new StatisticsItem(titleId, leftText, rightText));
        }

        public void addTrendAnalysisItem(float[] weights, int[] energies) {
            items.add(new TrendAnalysisItem(weights, energies));
        }

        /**
         * Together with isEnabled, this makes every row non-selectable and non-clickable, since
         * the list only displays figures.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position rather than a row object; getView reads from items directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is ignored, so every call builds a fresh view from the row object at that
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return items.get(position).getView();
        }
    }

    /**
     * Collects the figures off the main thread; the result string is unused and always null.
     */
    private class StatisticsTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // The call order sets the section order in the list: trend, then database, then
            // weight.
            showTrendAnalysis();
            showDatabaseStatistics();
            showWeightStatistics();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; attaching the adapter here means the list never sees a
            // half-built set of rows.
            if (list != null) {
                list.setAdapter(adapter);
            }
        }
    }

    /**
     * Estimates the recent rate of change by comparing the latest value with an interpolated
     * weight at several points back in time.
     */
    private void showTrendAnalysis() {
        ValuesManager valuesManager = ValuesManager.getInstance(this);
        // With no values there is no latest value to measure from, so no trend section is added.
        if (valuesManager.getSize() == 0) {
            return;
        }

        Value lastValue = valuesManager.getLatestValue(false);
        UnitManager unitManager = UnitManager.getInstance(this);
        float energyPerWeightUnit = unitManager.getEnergyPerWeightUnit();

        final int[] userDays = new int[]{7, 15, 30, 91, 183, 365};
        float[] avgWeightPerWeek = new float[userDays.length];
        int[] avgEnergyPerDay = new int[userDays.length];
        for (int i = 0; i < userDays.length; i++) {
            // userDays[i] times 1000L is already a long, so 365 days (31,536,000,000 ms) does not
            // overflow int.
            long dateToCheck = lastValue.getTime() - userDays[i] * 1000L * 60 * 60 * 24;

            float startWeight = valuesManager.interpolateWeight(dateToCheck);
            // Example: latest 80, interpolated 81 seven days earlier gives -1/7 ≈ -0.143 per day,
            // which becomes -1.0 per week in the next step.
            float weightDifPerDay = (lastValue.getWeight() - startWeight) / userDays[i];

            avgWeightPerWeek[i] = weightDifPerDay * 7;
            // Converts the daily weight change to energy; the cast truncates toward zero, so
            // -0.143 × 7700 = -1100.1 gives -1100.
            avgEnergyPerDay[i] = (int) (weightDifPerDay * energyPerWeightUnit);
        }

        adapter.addSeparator(R.string.statistics_trend_analysis);
        adapter.addTrendAnalysisItem(avgWeightPerWeek, avgEnergyPerDay);
    }

    /**
     * Adds the record count, the span between the first and last value as years, months and days,
     * and the total change from first to last weight.
     */
    private void showDatabaseStatistics() {
        ValuesManager valuesManager = ValuesManager.getInstance(this);
        long weightRecords = valuesManager.getSize();
        Value firstWeight;
        Value lastWeight;

        float totalDif = 0;
        float totalDifPercentage = 0;

        DateHelper a = new DateHelper();
        DateHelper b = new DateHelper();

        // With zero records, the differences stay 0 and the span is computed from two freshly
        // constructed DateHelper objects.
        if (weightRecords != 0) {
            firstWeight = valuesManager.getFirstValue(false);
            lastWeight = valuesManager.getLatestValue(false);

            a.setTime(firstWeight.getTime());
            b.setTime(lastWeight.getTime());

            totalDif = lastWeight.getWeight() - firstWeight.getWeight();
            // Example: first 90, last 81 gives a total of -9 and -9/90 × 100 = -10 percent.
            totalDifPercentage = (totalDif / firstWeight.getWeight()) * 100;
        }

        // Field-by-field difference that is then corrected by borrowing, as in written
        // subtraction.
        int y = b.getYear() - a.getYear();
        int m = b.getMonth() - a.getMonth();
        int d = b.getDay() - a.getDay();

        // Borrows a month. Example: from Jan 31 to Mar 5 gives m=2, d=-26; b moves to the start of
        // the previous month, d += that month's length (28) gives 2, and m becomes 1. Note that b
        // is changed here.
        if (d < 0) {
            b.setDate(b.getYear(), b.getMonth() - 1, 1);
            d += b.getDaysInMonth();
            m--;
        }
        // Borrows a year when the end month is earlier in the year than the start month.
        if (m < 0) {
            m += 12;
            y--;
        }

        adapter.addSeparator(R.string.statistics_database);
        adapter.addStatisticsItem(R.string.statistics_database_size,
                String.format(getString(R.string.statistics_database_entries), weightRecords),
                String.format(getString(R.string.statistics_years_months_days), y, m, d));
        // The right text is null, so that column stays empty.
        adapter.addStatisticsItem(R.string.statistics_total_weight_change,
                UnitManager.getInstance(this).toWeightUnit(totalDif) + " (" + Util.Round(totalDifPercentage, 1) + "%)", null);
    }

    /**
     * Adds the lowest and highest recorded values and trends, then the months with the biggest
     * absolute and percentage loss and gain.
     */
    private void showWeightStatistics() {
        ValuesManager valuesManager = ValuesManager.getInstance(this);

        StatisticsHelper stats = new StatisticsHelper(this);

        // Break if there are no values to be searched
        if (valuesManager.getValues().size() == 0) {
            return;
        }

        Value[] lowestHighestEntries;
        // Used below by index: 0 lowest value, 1 lowest trend, 2 highest value, 3 highest trend.
        lowestHighestEntries = stats.getLowestAndHighestWeightValues();

        // The loop walks a forward from the first value's time one month at a time until it is no
        // longer before b.
        DateHelper a = new DateHelper(valuesManager.getFirstValue(false).getTime());
        DateHelper b = new DateHelper(valuesManager.getLatestValue(false).getTime());

        // Highest monthly loss
        Value biggestLoss = new Value(0, 0);

        // Highest monthly gain
        Value biggestGain = new Value(0, 0);

        // Highest Loss (percentage)
        Value biggestLossPercentage = new Value(0, 0, 0);

        // Highest Gain (percentage)
        Value biggestGainPercentage = new Value(0, 0, 0);

        //Iterate between the first and last months, checking for the month difference and the month difference percentage, recording the highest marks
        while (a.getTime() < b.getTime()) {
            //Weight records
            float mDif = stats.getMonthChange(a.getTime());
            // Percentage records reuse the weight field of a Value to hold the percentage.
            float mDifPerc = stats.getMonthChangePercentage(a.getTime());

            //Loss
            if (mDif < biggestLoss.getWeight()) {
                // Each record starts from all-zero arguments, so a loss is only recorded when a
                // change is below zero and a gain only when it is above zero; strict comparisons
                // keep the earliest month on ties. Example: monthly changes -2, +1, -3 give a loss
                // of -3 in the third month and a gain of +1.
                biggestLoss.setWeight(mDif);
                biggestLoss.setTime(a.getTime());
            }

            //Gain
            if (mDif > biggestGain.getWeight()) {
                biggestGain.setWeight(mDif);
                biggestGain.setTime(a.getTime());
            }

            //Loss Percentage
            if (mDifPerc < biggestLossPercentage.getWeight()) {
                biggestLossPercentage.setWeight(mDifPerc);
                biggestLossPercentage.setTime(a.getTime());
            }

            //Gain Percentage
            if (mDifPerc > biggestGainPercentage.getWeight()) {
                biggestGainPercentage.setWeight(mDifPerc);
                biggestGainPercentage.setTime(a.getTime());
            }

            int year = a.getYear();
            int month = a.getMonth();
            // Only the first pass uses the first value's exact time; every later pass uses the
            // first day of a month.
            a.setDate(year, month + 1, 1);
        }

        UnitManager unitManager = UnitManager.getInstance(this);
        adapter.addSeparator(R.string.statistics_weight);
        // The value rows use getWeight, and the trend rows below use getWeightTrend of their
        // entries.
        adapter.addStatisticsItem(R.string.statistics_highest_recorded_value,
                unitManager.toWeightUnit(lowestHighestEntries[2].getWeight()), DateHelper.toLongString(lowestHighestEntries[2].getTime()));

        adapter.addStatisticsItem(R.string.statistics_highest_recorded_trend,
                unitManager.toWeightUnit(lowestHighestEntries[3].getWeightTrend()), DateHelper.toLongString(lowestHighestEntries[3].getTime()));

        adapter.addStatisticsItem(R.string.statistics_lowest_recorded_value,
                unitManager.toWeightUnit(lowestHighestEntries[0].getWeight()), DateHelper.toLongString(lowestHighestEntries[0].getTime()));

        adapter.addStatisticsItem(R.string.statistics_lowest_recorded_trend,
                unitManager.toWeightUnit(lowestHighestEntries[1].getWeightTrend()), DateHelper.toLongString(lowestHighestEntries[1].getTime()));

        // Loss Month
        if (biggestLoss.getTime() != 0) {
            DateHelper date = new DateHelper(biggestLoss.getTime());
            adapter.addStatisticsItem(R.string.statistics_month_highest_loss,
                    String.format(getString(R.string.statistics_month_year), date.getMonthName(), date.getYear()), unitManager.toWeightUnit(biggestLoss.getWeight()));
        }

        // Gain Month
        if (biggestGain.getTime() != 0) {
            DateHelper date = new DateHelper(biggestGain.getTime());
            adapter.addStatisticsItem(R.string.statistics_month_highest_gain,
                    String.format(getString(R.string.statistics_month_year), date.getMonthName(), date.getYear()), unitManager.toWeightUnit(biggestGain.getWeight()));
        }

        // Percentage Loss Month
        if (biggestLossPercentage.getTime() != 0) {
            DateHelper date = new DateHelper(biggestLossPercentage.getTime());
            // Percentage rows are rounded to one decimal and shown with a percent sign instead of
            // a weight unit.
            adapter.addStatisticsItem(R.string.statistics_month_highest_percentage_loss, String.format(getString(R.string.statistics_month_year), date.getMonthName(), date.getYear()), Util.Round(biggestLossPercentage.getWeight(), 1) + "%");
        }

        // Percentage Gain Month
        if (biggestGainPercentage.getTime() != 0) {
            DateHelper date = new DateHelper(biggestGainPercentage.getTime());
            adapter.addStatisticsItem(R.string.statistics_month_highest_percentage_gain, String.format(getString(R.string.statistics_month_year), date.getMonthName(), date.getYear()), Util.Round(biggestGainPercentage.getWeight(), 1) + "%");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list = findViewById(R.id.list);
        // The empty view is shown while the list has no adapter, so it covers the time until the
        // task finishes.
        list.setEmptyView(findViewById(R.id.empty));

        // Must be created before the task starts, because the background builders append to it.
        adapter = new StatisticsAdapter(this);
        (new StatisticsTask()).execute(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, Main.class);
            // With CLEAR_TOP, if Main is already in the back stack, the activities above it are
            // closed and Main is brought to the front instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
