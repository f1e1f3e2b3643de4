/*
 * Renders a series as a connected polyline through a shared LineDrawer. startDraw clears the
 * buffer and, given a point and its neighbour, begins at the view's left edge. Each drawElement
 * appends a vertex, and finishDraw adds one at the right edge and then flushes the segments.
 * initialize creates the paint and drawer, so it must run first.
 */
package com.solralor.buffalochart.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.base.ChartBase;
import com.solralor.buffalochart.base.Series;
import com.solralor.buffalochart.util.LineDrawer;
import com.solralor.buffalochart.util.Point;
import com.solralor.buffalochart.util.Util;

public class LineChart extends ChartBase<Point> {
	private Paint linePaint;
	private LineDrawer lineDrawer;
	private int color;
	private float strokeWidth;

	public LineChart(Series series, int color) {
		// The default stroke width of 4 is multiplied by display density in initialize.
		this(series, color, 4.0f);
	}

	public LineChart(Series series, int color, float strokeWidth) {
		super(series);
		this.color = color;
		this.strokeWidth = strokeWidth;
	}

	@Override
	protected void drawElement(Canvas canvas, Point p, boolean forward) {
		float x = getChartView().xToPx(p.getX());
		float y = getChartView().yToPx(p.getY());
		lineDrawer.lineTo(canvas, x, y);
	}

	@Override
	protected void finishDraw(Canvas canvas, Point p, Point next, boolean forward) {
		if (next != null) {
			int width = getChartView().getWidth();
			// Evaluates the line through p and next at the x value of the right edge, so the last
			// segment ends exactly on the view border.
			float end = Util.trigonometry(p.getX(), p.getY(), next.getX(), next.getY(),
					getChartView().pxToX(width));
			float py = getChartView().yToPx(end);
			lineDrawer.lineTo(canvas, width, py);
		}

		// Fewer than four buffered floats means no complete segment exists.
		if (lineDrawer.hasLines()) {
			lineDrawer.drawLines(canvas);
		}
	}
	
	public int getColor() {
		return linePaint.getColor();
	}	

	@Override
	public void initialize(ChartView chartView) {
		super.initialize(chartView);
		float density = chartView.getResources().getDisplayMetrics().density;

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(color);
		linePaint.setStrokeWidth(strokeWidth * density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		lineDrawer = new LineDrawer(linePaint);
	}

	@Override
	protected void startDraw(Canvas canvas, Point start, Point next, boolean forward) {
		lineDrawer.rewind();
		
		if (start != null && next != null) {
			// Mirrors finishDraw at the left edge by taking the y where the start-to-next line
			// crosses x = pxToX(0).
			float origin = Util.trigonometry(start.getX(), start.getY(), next.getX(), next.getY(),
					getChartView().pxToX(0));
			float py = getChartView().yToPx(origin);
			lineDrawer.lineTo(canvas, 0, py);
		}
	}
}
