/*
 * Renders a series as dots, drawing each point as an anti-aliased filled circle at its pixel
 * position. initialize scales the radius by display density and creates the paint, so it must run
 * before drawing. The start and finish hooks do nothing.
 */
package com.solralor.buffalochart.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.base.ChartBase;
import com.solralor.buffalochart.base.Series;
import com.solralor.buffalochart.util.Point;

public class ScatterPlot extends ChartBase<Point> {
	private float radius;
	private Paint pointPaint;
	private int color;

	public ScatterPlot(Series series, int color) {
		super(series);
		// The radius starts in density-independent units and becomes pixels in initialize.
		radius = 4.0f;
		this.color = color;
	}

	@Override
	protected void drawElement(Canvas canvas, Point p, boolean forward) {
		float x = getChartView().xToPx(p.getX());
		float y = getChartView().yToPx(p.getY());
		canvas.drawCircle(x, y, radius, pointPaint);		
	}

	@Override
	protected void finishDraw(Canvas canvas, Point p, Point next, boolean forward) {
	}
	
	public int getColor() {
		return pointPaint.getColor();
	}
	

	@Override
	public void initialize(ChartView chartView) {
		super.initialize(chartView);
		float density = chartView.getResources().getDisplayMetrics().density;
		
		// Converts the radius to pixels, so density 2 turns 4 into 8.
		radius *= density;
		
		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setColor(color);
	}

	@Override
	protected void startDraw(Canvas canvas, Point p, Point next, boolean forward) {
	}
}
