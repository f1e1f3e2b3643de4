/*
 * Renders a series as vertical bars, with each point drawn as a filled rectangle centred on its x
 * value and reaching from the zero line to its y value. The paint is built in initialize, which
 * must run before any drawElement call. The start and finish hooks do nothing.
 */
package com.solralor.buffalochart.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.base.ChartBase;
import com.solralor.buffalochart.base.Series;
import com.solralor.buffalochart.util.Point;

public class BarChart extends ChartBase<Point> {
	private Paint barPaint;
	private float halfBarWidth;
	private int color;
	
	public BarChart(Series series, float barWidth, int color) {
		super(series);
		// Only half the width is kept, since each bar extends that far on both sides of its x
		// value.
		this.halfBarWidth = barWidth / 2;
		this.color = color;
	}

	@Override
	protected void drawElement(Canvas canvas, Point point, boolean finalElement) {
		float left = getChartView().xToPx(point.getX() - halfBarWidth);
		float right = getChartView().xToPx(point.getX() + halfBarWidth);
		// Taking max and min against 0 keeps the bar between the zero line and the value for
		// either sign: y = -3 gives edges at yToPx(0) and yToPx(-3).
		canvas.drawRect(left, getChartView().yToPx(Math.max(0, point.getY())), right, getChartView().yToPx(Math.min(0, point.getY())), barPaint);
	}

	@Override
	protected void finishDraw(Canvas canvas, Point p, Point next, boolean forward) {
	}

	@Override
	public void initialize(ChartView chartView) {
		super.initialize(chartView);
		
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		barPaint.setColor(color);
	}

	@Override
	protected void startDraw(Canvas canvas, Point start, Point next, boolean forward) {
	}
}
