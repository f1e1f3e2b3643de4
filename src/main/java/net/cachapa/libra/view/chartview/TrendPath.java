package net.cachapa.libra.view.chartview;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TrendPath {
	/**
	 * Holds x,y pairs in a flat array, and pointCount counts floats, not points. There is room for
	 * maxPoints + 1 points between rewinds, and lineTo does not check bounds.
	 */
	float[] points;
	int pointCount;

	boolean containsForecast;

	public TrendPath(int maxPoints) {
		// maxPoints + 1 to deal with forecast points, x2 to hold x and y values
		points = new float[(maxPoints + 1) * 2];
		pointCount = 0;
	}

	public void rewind() {
		pointCount = 0;
		containsForecast = false;
	}

	public boolean isEmpty() {
		return pointCount == 0;
	}

	public void lineTo(float x, float y) {
		points[pointCount++] = x;
		points[pointCount++] = y;
	}

	public void forecastTo(float x, float y) {
		lineTo(x, y);
		containsForecast = true;
	}

	public void draw(Canvas canvas, Paint linePaint, Paint forecastPaint) {
		// At least two points (4 floats) are needed to draw anything.
		if (pointCount >= 4) {
			float lastX = points[0];
			float lastY = points[1];
			
			// Draw a dot for the first point
			canvas.drawCircle(lastX, lastY, linePaint.getStrokeWidth() / 2, linePaint);

			for (int i = 2; i < pointCount;) {
				float x = points[i++];
				float y = points[i++];
				
				// Check whether this segment belongs to the forecast
				if (containsForecast && i == pointCount) {
					canvas.drawLine(lastX, lastY, x, y, forecastPaint);
				} else {
					canvas.drawLine(lastX, lastY, x, y, linePaint);
					canvas.drawCircle(x, y, linePaint.getStrokeWidth() / 2, linePaint);
				}

				lastX = x;
				lastY = y;
			}
		}
	}
}
