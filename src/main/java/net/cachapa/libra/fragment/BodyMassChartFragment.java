/*
 * Draws two trend charts from the stored entries, one for fat mass and one for lean mass, on the
 * shared chart view. Only entries with a fat reading are plotted. Each entry's weight and fat, and
 * their trends, are turned into a pair of points in locale units. The charts are built once, their
 * series are replaced on every resume and on every values-modified event, and the chart button
 * cycles which of them is framed.
 */
package net.cachapa.libra.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.axis.VerticalAxis;
import com.solralor.buffalochart.base.Series;

import java.util.LinkedList;
import java.util.List;

import net.cachapa.libra.Main;
import net.cachapa.libra.R;
import net.cachapa.libra.base.ChartFragment;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.event.OnValuesModifiedEvent;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.chart.TrendLineChart;
import net.cachapa.libra.chart.TrendPoint;
import net.cachapa.libra.chart.VerticalBodyMassAxis;
import net.cachapa.libra.util.BusHelper;
import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.util.UnitManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BodyMassChartFragment extends ChartFragment {

	/**
	 * The two charts are created together and always added together, so checks on one stand for
	 * both.
	 */
	private TrendLineChart leanChart;
	private TrendLineChart fatChart;
	/**
	 * Holds the axis that getVerticalAxis builds with the unit manager.
	 */
	VerticalBodyMassAxis bodyMassAxis;

	@Override
	public Main.CHART_TYPE getChartType() {
		return Main.CHART_TYPE.BODY_MASS;
	}

	@Override
	protected VerticalAxis getVerticalAxis() {
		bodyMassAxis = new VerticalBodyMassAxis(UnitManager.getInstance(getActivity()));
		
		return bodyMassAxis;
	}

	/**
	 * The framing cycles from fat only, to both, to lean only, and back to fat only. The default
	 * set in updateCharts is fat only, so the first press frames both.
	 */
	private void toggleFramedChart() {
		String message;
		
		if (fatChart.isFramed() && leanChart.isFramed()) {
			// Leave only the lean chart framed
			fatChart.setIsFramed(false);

			message = getString(R.string.lean_mass);
		} else if (fatChart.isFramed()) {
			// Frame both charts
			leanChart.setIsFramed(true);
			
			message = getString(R.string.fat_mass) + " + " + getString(R.string.lean_mass);
		} else {
			// Leave only the fat chart framed
			fatChart.setIsFramed(true);
			leanChart.setIsFramed(false);
			
			message = getString(R.string.fat_mass);
		}

		// Show message when switching
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rebuilds every point from the database on each call.
	 */
	private void updateCharts() {
		PrefsManager.getInstance(getActivity());
		
		ChartView chartView = getChartView();
		LinkedList<TrendPoint> fatList;
		LinkedList<TrendPoint> leanList;
		Series fatSeries;
		Series leanSeries;

		// Get values from database
		ValuesManager valuesManager = ValuesManager.getInstance(getActivity());
		List<Value> values = valuesManager.getValues();
		UnitManager unitManager = UnitManager.getInstance(getActivity());
		
		// Initialize point lists
		fatList = new LinkedList<TrendPoint>();
		leanList = new LinkedList<TrendPoint>();
		long timestamp;
		float weight;
		float weightTrend;
		float fat;
		float fatTrend;
		float leanMass;
		float leanMassTrend;

		for (Value entry : values) {
			timestamp = entry.getTime();

			// Skip values without fat information
			if (entry.getFat() != -1.0f) {
				weight = entry.getWeight();
				weightTrend = entry.getWeightTrend();
				fat = entry.getFat();
				fatTrend = entry.getFatTrend();
				// Lean mass is weight minus fat. An entry of 80 with fat 16 gives 64, and the same
				// rule applies to the trends.
				leanMass = weight - entry.getFat();
				leanMassTrend = weightTrend - entry.getFatTrend();

				fat = unitManager.toLocaleFat(weight, fat);
				fatTrend = unitManager.toLocaleFat(weightTrend, fatTrend);
				fatList.add(new TrendPoint(timestamp, fat, fatTrend));

				// Lean mass goes through the fat conversion with the entry's weight, just as fat
				// does, so both lines share one unit.
				leanMass = unitManager.toLocaleFat(weight, leanMass);
				leanMassTrend = unitManager.toLocaleFat(weightTrend, leanMassTrend);
				leanList.add(new TrendPoint(timestamp, leanMass, leanMassTrend));
			}
		}

		// Later calls only swap the series, which keeps the charts' framing.
		if (leanChart != null) {
			// Update series
			leanChart.setSeries(new Series(leanList));
			fatChart.setSeries(new Series(fatList));
		} else {
			// Create chart series
			leanSeries = new Series(leanList);
			leanChart = new TrendLineChart(leanSeries, 0xFF669900);
			fatSeries = new Series(fatList);
			fatChart = new TrendLineChart(fatSeries, 0xFF9933CC);

			// Show fat chart framed by default
			fatChart.setIsFramed(true);
			leanChart.setIsFramed(false);
		}
		// A chart view made again after the fragment's first one starts without them.
		if (!chartView.hasChart(leanChart)) {
			chartView.addChart(leanChart);
			chartView.addChart(fatChart);
		}
	}

	/*******************
	 * Event Methods *
	 *******************/

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OnValuesModifiedEvent event) {
		updateCharts();
	}

	@Override
	public void onResume() {
		// The charts are refreshed before the superclass resume runs.
		updateCharts();
		
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		
        // Events are received only between onStart and onStop, so changes made while stopped are
        // picked up by the refresh in onResume.
        BusHelper.register(this);
	}
	
	@Override
	public void onStop() {
        BusHelper.unregister(this);
        
		super.onStop();	
	}

	@Override
	protected void onChartButtonClick() {
		toggleFramedChart();
	}

	/******************** 
	 * Lifecycle Methods *
	 ********************/

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Shows the chart button, which reaches toggleFramedChart through onChartButtonClick.
		setChartButtonVisibility(View.VISIBLE);
	}
}
