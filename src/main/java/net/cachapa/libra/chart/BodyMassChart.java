/*
 * Draws two smoothed lines across the chart for a series of BodyMassPoint: lean mass in green and
 * total mass in orange. The base chart drives a draw pass as startDraw, then drawElement for each
 * point, then finishDraw. startDraw rewinds both SmoothLineDrawers and adds a vertex at pixel x 0.
 * drawElement adds one vertex per point to each line. finishDraw adds a vertex at the right canvas
 * edge and strokes both paths. The two drawers always receive the same number of vertices.
 */
package net.cachapa.libra.chart;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.base.ChartBase;
import com.solralor.buffalochart.base.Series;
import com.solralor.buffalochart.util.Util;

public class BodyMassChart extends ChartBase<BodyMassPoint> {
	private SmoothLineDrawer leanMassDrawer, totalMassDrawer;
	private Paint leanPaint, totalPaint;
	private int smoothingSteps = 100;

	public BodyMassChart(Series<BodyMassPoint> series) {
		super(series);
	}

	private float toPixelY(float value) {
		return getChartView().yToPx(value);
	}

	@Override
	protected void drawElement(Canvas canvas, BodyMassPoint point, boolean isPreview) {
		// Both lines share this pixel x, so each point's lean and total vertices stay vertically
		// aligned.
		float pixelX = getChartView().xToPx(point.getX());

		float pixelY = toPixelY(point.getLeanMass());
		leanMassDrawer.lineTo(canvas, pixelX, pixelY);

		pixelY = toPixelY(point.getTotalMass());
		totalMassDrawer.lineTo(canvas, pixelX, pixelY);
	}

	@Override
	protected void finishDraw(Canvas canvas, BodyMassPoint previousPoint, BodyMassPoint currentPoint, boolean isPreview) {
		// Only currentPoint is checked, so the base chart must pass a non-null previousPoint
		// whenever currentPoint is set.
		if (currentPoint != null) {
			// The right edge in pixels is turned back into data x by pxToX, and Util.trigonometry
			// computes the mass there from the two given points.
			float pixelX = canvas.getWidth();
			float pixelY = toPixelY(Util.trigonometry(previousPoint.getX(), previousPoint.getLeanMass(), currentPoint.getX(), currentPoint
					.getLeanMass(), getChartView().pxToX(pixelX)));
			leanMassDrawer.lineTo(canvas, pixelX, pixelY);

			pixelY = toPixelY(Util.trigonometry(previousPoint.getX(), previousPoint.getTotalMass(), currentPoint.getX(), currentPoint
					.getTotalMass(), getChartView().pxToX(pixelX)));
			totalMassDrawer.lineTo(canvas, pixelX, pixelY);
		}

		// Because both drawers get their vertices in lockstep, the lean drawer's state also stands
		// for the total drawer.
		if (leanMassDrawer.hasLines()) {
			leanMassDrawer.drawLines(canvas);
			totalMassDrawer.drawLines(canvas);
		}
	}

	@Override
	public void initialize(ChartView chartView) {
		super.initialize(chartView);

		// Stroke widths and corner radii are given in dp and scaled to pixels by the screen
		// density.
		final float scale = chartView.getResources().getDisplayMetrics().density;
		smoothingSteps *= scale;

		leanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		leanPaint.setStyle(Paint.Style.STROKE);
		leanPaint.setStrokeWidth(3f * scale);
		leanPaint.setStrokeCap(Paint.Cap.ROUND);
		leanPaint.setColor(0xFF669900);
		leanPaint.setPathEffect(new CornerPathEffect(8f * scale));

		totalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		totalPaint.setStyle(Paint.Style.STROKE);
		totalPaint.setStrokeWidth(3f * scale);
		totalPaint.setStrokeCap(Paint.Cap.ROUND);
		totalPaint.setColor(0xFFFF8800);
		totalPaint.setPathEffect(new CornerPathEffect(8f * scale));

		leanMassDrawer = new SmoothLineDrawer(leanPaint);
		totalMassDrawer = new SmoothLineDrawer(totalPaint);

		onZoomChanged(chartView.getZoom());
	}

	@Override
	protected void startDraw(Canvas canvas, BodyMassPoint previousPoint, BodyMassPoint currentPoint, boolean isPreview) {
		// Rewinding both drawers at the start of every pass stops the last frame's vertices from
		// carrying into this one.
		leanMassDrawer.rewind(isPreview);
		totalMassDrawer.rewind(isPreview);
		// The left-edge vertex is added only when both points are known; otherwise the line starts
		// at the first drawn element.
		if (previousPoint != null && currentPoint != null) {
			// Extrapolate line to the left side
			float pixelX = 0;
			float pixelY = toPixelY(Util.trigonometry(previousPoint.getX(), previousPoint.getLeanMass(), currentPoint.getX(), currentPoint
					.getLeanMass(), getChartView().pxToX(pixelX)));
			leanMassDrawer.lineTo(canvas, pixelX, pixelY);

			pixelY = toPixelY(Util.trigonometry(previousPoint.getX(), previousPoint.getTotalMass(), currentPoint.getX(), currentPoint
					.getTotalMass(), getChartView().pxToX(pixelX)));
			totalMassDrawer.lineTo(canvas, pixelX, pixelY);
		}
	}
}
