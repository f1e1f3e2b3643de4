/*
 * Shows a grid of text fields summarizing the latest weight, trend, BMI, weekly and monthly
 * change, rate of change, goal weight and expected goal date. The constructor inflates the layout
 * and takes the shared managers, which are skipped in the layout editor. While the panel is
 * attached, it listens for preference and value changes. Each change posts a RefreshTask, so
 * updateViews reruns on the UI thread, recomputing everything from ValuesManager and
 * StatisticsHelper and formatting it through UnitManager.
 */
package net.cachapa.libra.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridLayout;
import android.widget.TextView;

import net.cachapa.libra.R;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.data.StatisticsHelper;
import net.cachapa.libra.util.Bmi;
import net.cachapa.libra.util.DateHelper;
import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.util.UnitManager;

public class PanelView extends GridLayout implements ValuesManager.OnValuesChangeListener,
        PrefsManager.OnPrefsChangeListener {
    private PrefsManager prefs;
    private UnitManager unitManager;
    private ValuesManager valuesManager;

    private TextView weightText, trendText, bmiText, weekChangeText, monthChangeText, rateText,
            goalWeightText, expectedDateText;

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot true places the layout's children inside this grid, which the lookups below
        // rely on.
        LayoutInflater.from(context).inflate(R.layout.view_panel, this, true);

        weightText = (TextView) findViewById(R.id.weightTextView);
        trendText = (TextView) findViewById(R.id.trendTextView);
        bmiText = (TextView) findViewById(R.id.bmiTextView);
        weekChangeText = (TextView) findViewById(R.id.weekChangeTextView);
        monthChangeText = (TextView) findViewById(R.id.monthChangeTextView);
        rateText = (TextView) findViewById(R.id.rateTextView);
        goalWeightText = (TextView) findViewById(R.id.goalWeightTextView);
        expectedDateText = (TextView) findViewById(R.id.expectedDateTextView);

        // In the layout editor no managers exist, so prefs, unitManager and valuesManager stay
        // null; every later use is guarded by the same check.
        if (!isInEditMode()) {
            prefs = PrefsManager.getInstance(context);
            unitManager = UnitManager.getInstance(context);
            valuesManager = ValuesManager.getInstance(context);
        }
    }

    private void updateViews() {
        StatisticsHelper stats = new StatisticsHelper(getContext());
        Value latestValue = valuesManager.getLatestValue(false);

        // −1 stands for no reading; the display checks below test weight > 0.
        float weight = latestValue == null ? -1 : latestValue.getWeight();
        float trend = latestValue == null ? -1 : latestValue.getWeightTrend();
        float height = prefs.height;
        // Uses the trend or the raw weight, as the preference says. With no reading the BMI is
        // computed on −1 but never shown.
        float bmi = Bmi.calculateBMI(prefs.useTrend ? trend : weight, height);

        float monthChange = stats.getMonthChange();

        float goalWeight = prefs.goalWeight;
        StatisticsHelper.WeightForecast forecast = stats.getWeightForecast();

        float weekChange = 0;
        // Gives the change over the last week: the preferred weight at the latest reading minus
        // the weight interpolated seven days earlier. 80.0 kg now and 81.2 kg then gives −1.2 kg.
        // Without a reading, the change stays 0.
        if (latestValue != null) {
            LDate weekAgo = new LDate(latestValue.getTime(), true);
            weekAgo.addDays(-7);
            weekChange = latestValue.getPreferredWeightValue(getContext()) - valuesManager.interpolateWeight(weekAgo.getTimeInMillis());
        }

        String noValueString = getContext().getString(R.string.no_value);
        String notAvailableString = getContext().getString(R.string.not_available);
        weightText.setText(weight > 0 ? unitManager.toWeightUnit(weight) : noValueString);
        // The trend is hidden by the same weight check, since both values come from the same
        // reading.
        trendText.setText(weight > 0 ? unitManager.toWeightUnit(trend) : notAvailableString);
        bmiText.setText((weight > 0 && height > 0)
                ? String.format("%s (%.1f)", Bmi.getLevelName(bmi, getContext()), bmi) : notAvailableString);

        // Shown even without readings, as 0 or whatever StatisticsHelper returns.
        weekChangeText.setText(unitManager.toWeightUnit(weekChange));
        monthChangeText.setText(unitManager.toWeightUnit(monthChange));

        // Without a forecast, the rate and expected date are not available.
        if (forecast != null) {
            // Weight change per day until the forecast
            float dailyChange = (forecast.getWeight() - trend)
                    / ((forecast.getTime() - latestValue.getTime()) / (float) DateUtils.DAY_IN_MILLIS);
            // dailyChange spreads the gap between the forecast and the trend over the days between
            // them. A trend of 82 kg and a forecast of 75 kg in 70 days give −0.1 kg per day,
            // shown as −0.7 per week.
            String weeklyRate = unitManager.toWeightUnit(7 * dailyChange);
            // Energy per kilogram times kilograms per day: −0.1 × 7716 = −771.6, printed "-772
            // kcal".
            float energyRate = unitManager.getEnergyPerWeightUnit() * dailyChange;
            String energyRateText = unitManager.toEnergyUnit(energyRate);
            rateText.setText(String.format(getContext().getString(R.string.weight_per_week), weeklyRate)
                    + " (" + energyRateText + getContext().getString(R.string.energy_per_day) + ")");
            // A forecast that misses the goal still gives a rate, but no date.
            expectedDateText.setText(forecast.reachesGoal() ? DateHelper.toMediumString(forecast.getTime()) : notAvailableString);
        } else {
            rateText.setText(notAvailableString);
            expectedDateText.setText(notAvailableString);
        }

        // A goal of zero or less counts as unset.
        goalWeightText.setText(goalWeight > 0 ? unitManager.toWeightUnit(goalWeight) : notAvailableString);
    }

    /**
     * The listeners are held while the panel is attached, so the panel of a closed screen is let
     * go; changes made meanwhile are shown on the next attach. The layout editor has no managers.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            prefs.addPrefsListener(this);
            valuesManager.addValuesChangeListener(this);
            updateViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Mirrors onAttachedToWindow; in the editor nothing was registered.
        if (!isInEditMode()) {
            prefs.removePrefsListener(this);
            valuesManager.removeValuesChangeListener(this);
        }
        super.onDetachedFromWindow();
    }

    // Listener implementations

    @Override
    public void onPrefsChangeListener(String key) {
        // post moves the refresh onto the view's message queue, so updateViews runs on the UI
        // thread whatever thread sent the change.
        post(new RefreshTask());
    }

    @Override
    public void onValuesChanged(Value value) {
        post(new RefreshTask());
    }

    /**
     * Each notification posts its own task, so a burst of changes causes one full refresh per
     * change.
     */
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            updateViews();
        }
    }
}
