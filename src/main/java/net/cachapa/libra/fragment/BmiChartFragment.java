package net.cachapa.libra.fragment;

import android.os.Bundle;
import android.view.View;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.axis.VerticalAxis;
import com.solralor.buffalochart.base.Series;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.cachapa.libra.Main;
import net.cachapa.libra.base.ChartFragment;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.event.OnValuesModifiedEvent;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.chart.BmiDecorator;
import net.cachapa.libra.chart.TrendLineChart;
import net.cachapa.libra.chart.TrendPoint;
import net.cachapa.libra.util.Bmi;
import net.cachapa.libra.util.BusHelper;
import net.cachapa.libra.util.PrefsManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * BMI over time, computed from each stored weight and its trend using the height preference.
 */
public class BmiChartFragment extends ChartFragment {

	private BmiDecorator bmiDecorator;
	private TrendLineChart trendChart;

	@Override
	public Main.CHART_TYPE getChartType() {
		return Main.CHART_TYPE.BMI;
	}

	@Override
	protected VerticalAxis getVerticalAxis() {
		return new VerticalAxis();
	}

	/**
	 * Rebuilds every point from the database on each call. The chart is created once; later calls
	 * only replace its series, and it is added to a chart view that does not have it yet.
	 */
	private void updateChart() {
		PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
		
		ChartView chartView = getChartView();
		LinkedList<TrendPoint> trendList;
		Series series;

		// Get values from database
		ValuesManager valuesManager = ValuesManager.getInstance(getActivity());
		
		// Without a height (-1) there is no BMI, and the chart stays empty.
		List<Value> values = prefsManager.height > 0 ? valuesManager.getValues() : Collections.<Value>emptyList();

		// Initialize point lists
		trendList = new LinkedList<TrendPoint>();
		long timestamp;
		float value;
		float trend;

		for (Value entry : values) {
			timestamp = entry.getTime();
			value = entry.getWeight();
			trend = entry.getWeightTrend();
			
			// Measured and trend weights use the same height, so both lines share one scale.
			trendList.add(new TrendPoint(timestamp, Bmi.calculateBMI(value,
					prefsManager.height), Bmi.calculateBMI(trend,
					prefsManager.height)));
		}

		if (trendChart == null) {
			// Create chart series
			series = new Series(trendList);
			// Opaque ARGB line colour.
			trendChart = new TrendLineChart(series, 0xFFE65100);
		} else {
			// Update chart series
			trendChart.setSeries(new Series(trendList));
		}
		if (!chartView.hasChart(trendChart)) {
			chartView.addChart(trendChart);
		}
	}

	/*******************
	 * Event Methods *
	 *******************/

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OnValuesModifiedEvent event) {
		// Runs on the main thread because it touches the chart view.
		updateChart();
	}

	@Override
	public void onResume() {
		// Events are received only between onStart and onStop, so changes made while stopped are
		// picked up by this refresh.
		updateChart();
		
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		
        // Paired with unregister in onStop; registering twice without it is not allowed by the
        // bus.
        BusHelper.register(this);
	}
	
	@Override
	public void onStop() {
        BusHelper.unregister(this);
        
		super.onStop();	
	}

	/******************** 
	 * Lifecycle Methods *
	 ********************/

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		bmiDecorator = new BmiDecorator();
		bmiDecorator.setHeight(1.0f);

		getChartView().addDecorator(bmiDecorator);
	}
}
