package com.solralor.buffalochart.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class LineDrawer {
	private float[] lines;
	private Paint linePaint;
	private int linesIndex;

	public LineDrawer(Paint linePaint) {
		this.linePaint = linePaint;
		// 1024 floats hold 256 segments of four coordinates.
		lines = new float[1024];
		linesIndex = 0;
	}

	public void drawLines(Canvas canvas) {
		canvas.drawLines(lines, 0, linesIndex, linePaint);
	}

	protected Paint getLinePaint() {
		return linePaint;
	}

	public boolean hasLines() {
		// One segment needs x0, y0, x1 and y1.
		return linesIndex >= 4;
	}	

	public void lineTo(Canvas canvas, float xPx, float yPx) {
		// Buffer full: flush it and continue from the last point
		if (linesIndex == lines.length) {
			drawLines(canvas);
			// The last end point becomes the start of the next segment.
			lines[0] = lines[linesIndex - 2];
			lines[1] = lines[linesIndex - 1];
			linesIndex = 2;
		}

		// Each segment needs its own start point, so repeat the previous end point
		if (linesIndex >= 4) {
			float prevX = lines[linesIndex - 2];
			float prevY = lines[linesIndex - 1];
			lines[linesIndex++] = prevX;
			lines[linesIndex++] = prevY;
		}

		lines[linesIndex++] = xPx;
		lines[linesIndex++] = yPx;
	}

	public void rewind() {
		linesIndex = 0;
	}
}
