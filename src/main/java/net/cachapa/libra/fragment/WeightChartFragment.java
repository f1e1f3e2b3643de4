/*
 * Draws the weight chart on the ChartView from ChartFragment: a trend line of recorded values, an
 * optional diet-plan line, an optional forecast line, and BMI and goal-line decorators.
 * onViewCreated attaches the decorators, getVerticalAxis builds the weight axis, and onResume
 * rescales that axis. updateCharts reads preferences and values, then updates, adds or removes
 * each line. It runs on every onResume and on each OnValuesModifiedEvent, which is received while
 * the fragment is between onStart and onStop. Line charts are created once and then only get new
 * series.
 */
package net.cachapa.libra.fragment;

import android.os.Bundle;
import android.view.View;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.axis.VerticalAxis;
import com.solralor.buffalochart.base.ChartBase;
import com.solralor.buffalochart.base.Series;
import com.solralor.buffalochart.chart.LineChart;
import com.solralor.buffalochart.util.Point;

import java.util.LinkedList;
import java.util.List;

import net.cachapa.libra.Main;
import net.cachapa.libra.base.ChartFragment;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.event.OnValuesModifiedEvent;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.chart.BmiDecorator;
import net.cachapa.libra.chart.GoalLineDecorator;
import net.cachapa.libra.chart.TrendLineChart;
import net.cachapa.libra.chart.TrendPoint;
import net.cachapa.libra.chart.VerticalWeightAxis;
import net.cachapa.libra.data.Plan;
import net.cachapa.libra.data.StatisticsHelper;
import net.cachapa.libra.util.BusHelper;
import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.util.UnitManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeightChartFragment extends ChartFragment {
    /**
     * Each line chart stays null until first needed, then is reused across updates.
     */
    private TrendLineChart trendChart;
    private LineChart planChart;
    private LineChart forecastChart;
    private BmiDecorator bmiDecorator;
    private GoalLineDecorator goalLineDecorator;

    /**
     * Reassigned on every getVerticalAxis call. onResume dereferences it, so the axis must already
     * be built by then.
     */
    private VerticalWeightAxis weightAxis;

    /**
     * Preferences are read once per call. Decorators must already exist, so this can only run
     * after onViewCreated.
     */
    private void updateCharts() {
        PrefsManager prefs = PrefsManager.getInstance(getActivity());
        ChartView chartView = getChartView();

        // - BMI Line
        bmiDecorator.setHeight(prefs.height);

        // - Goal Line
        goalLineDecorator.setGoalWeight(prefs.goalWeight);
        // The goal weight is always passed on, and showGoalLine only toggles whether the line is
        // framed.
        goalLineDecorator.setIsFramed(prefs.showGoalLine);

        // - Plan Line
        Plan basePlan = new Plan(getActivity());
        // The plan is a straight two-point segment with epoch millis on x. A start of 90 at t0 and
        // a goal of 80 at t1 draw a line from (t0, 90) to (t1, 80).
        if (prefs.showDietPlanLine && basePlan.isValid()) {
            List<Point> planPoints = new LinkedList<>();
            planPoints.add(new Point(basePlan.getStartDate().getTimeInMillis(), basePlan.getStartWeight()));
            planPoints.add(new Point(basePlan.getGoalDate().getTimeInMillis(), basePlan.getGoalWeight()));

            if (planChart == null) {
                planChart = new LineChart(new Series(planPoints), 0xFF3366FF, 2.0F);
            } else {
                planChart.setSeries(new Series(planPoints));
            }

            // The hasChart check keeps repeated updates from adding the same chart twice.
            if (!chartView.hasChart(planChart)) {
                chartView.addChart(planChart);
            }

        } else {
            // An invalid plan or a disabled preference removes the line. The object is kept, so
            // turning it back on reuses it.
            chartView.removeChart(planChart);
        }

        // - Forecast Line
        Value latestValue = ValuesManager.getInstance(getActivity()).getLatestValue(false);
        StatisticsHelper.WeightForecast forecast = new StatisticsHelper(getActivity()).getWeightForecast();
        // All three conditions must hold: a latest value, a forecast and the preference. The
        // segment starts at the latest value's trend weight, not its raw weight, and ends at the
        // forecast point.
        if (latestValue != null && forecast != null && PrefsManager.getInstance(getActivity()).showForecastLine) {
            List<Point> forecastPoints = new LinkedList<>();
            forecastPoints.add(new Point(latestValue.getTime(), latestValue.getWeightTrend()));
            forecastPoints.add(new Point(forecast.getTime(), forecast.getWeight()));

            if (forecastChart == null) {
                // The alpha byte is 0x44, so this line is drawn translucent.
                forecastChart = new LineChart(new Series(forecastPoints), 0x44D50000, 3.0F);
            } else {
                forecastChart.setSeries(new Series(forecastPoints));
            }

            if (!chartView.hasChart(forecastChart)) {
                chartView.addChart(forecastChart);
            }

        } else {
            chartView.removeChart(forecastChart);
        }

        // - Trend Line
        // This line is always created. If the user doesn't have any values it will be empty anyway
        List<TrendPoint> trendPoints = new LinkedList<>();
        List<Value> values = ValuesManager.getInstance(getActivity()).getValues();

        // Each value gives one TrendPoint holding its time, raw weight and trend weight. With no
        // values, the series is empty.
        for (Value value : values) {
            long time = value.getTime();
            trendPoints.add(new TrendPoint(time, value.getWeight(), value.getWeightTrend()));
        }

        // Unlike plan and forecast, the trend chart is never removed. It is added to each new
        // chart view, as a view made again after the fragment's first one starts without it.
        if (trendChart == null) {
            trendChart = new TrendLineChart(new Series(trendPoints), 0xFFD50000);
        } else {
            trendChart.setSeries(new Series(trendPoints));
        }
        if (!chartView.hasChart(trendChart)) {
            chartView.addChart(trendChart);
        }
    }

    @Override
    public Main.CHART_TYPE getChartType() {
        return Main.CHART_TYPE.WEIGHT;
    }

    @Override
    protected VerticalAxis getVerticalAxis() {
        // Builds a new axis on each call and keeps the latest one for onResume.
        weightAxis = new VerticalWeightAxis(UnitManager.getInstance(getActivity()));
        return weightAxis;
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where updateCharts can touch the
     * chart views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OnValuesModifiedEvent event) {
        updateCharts();
    }

    @Override
    public void onResume() {
        // Before redrawing, the axis base unit is set to one stored weight unit in the current
        // display unit, so a changed unit preference shows up on return.
        weightAxis.setBaseUnit(UnitManager.getInstance(getActivity()).convertWeight(1.0F));
        updateCharts();

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Events are received only between onStart and onStop. Changes made while stopped are
        // still picked up, because onResume redraws everything.
        BusHelper.register(this);
    }

    @Override
    public void onStop() {
        BusHelper.unregister(this);

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The decorators are added to the chart view once here. updateCharts only changes their
        // settings afterwards.
        bmiDecorator = new BmiDecorator();
        goalLineDecorator = new GoalLineDecorator();
        getChartView().addDecorator(bmiDecorator);
        getChartView().addDecorator(goalLineDecorator);
    }
}
