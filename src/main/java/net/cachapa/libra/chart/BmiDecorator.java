/*
 * Draws horizontal guide lines at the weights that Bmi.getWeight gives for each entry of
 * Bmi.values at the user's height, with text from Bmi's labels. initialize must run first to set
 * the paints, the offsets and prefs. setHeight fills bmiWeights; while height is 0 or less,
 * nothing is drawn. Each visible line carries labels[i] just above it and labels[i - 1] just below
 * it.
 */
package net.cachapa.libra.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.base.DecoratorBase;

import net.cachapa.libra.util.Bmi;
import net.cachapa.libra.util.PrefsManager;

public class BmiDecorator extends DecoratorBase {
	private String[] labels;

	private float[] bmiWeights;
	private float height;

	private float labelOffsetX = 8f;
	private float labelOffsetY = 4f;

	private Paint labelPaint, linePaint;
	private PrefsManager prefs;

	@Override
	protected void drawDecoration(Canvas canvas, boolean isPreview) {
		if (height <= 0 || !prefs.showBmiLines) {
			return;
		}

		ChartView chartView = getChartView();
		float xPos = chartView.getAxisLeft() + labelOffsetX;
		// labels[i] is read for every weight index, so labels needs at least Bmi.values.length
		// entries.
		for (int i = 0; i < bmiWeights.length; i++) {
			float yPos = chartView.yToPx(bmiWeights[i]);

			// Check boundaries for vertical offsets
			if (yPos > 0 - labelPaint.getTextSize() - labelOffsetY && yPos < canvas.getHeight() + labelPaint.getTextSize() + labelOffsetY) {
				canvas.drawText(labels[i], xPos, yPos - labelOffsetY, labelPaint);
				canvas.drawLine(0, yPos, chartView.getWidth(), yPos, linePaint);
				if (i > 0) {
					canvas.drawText(labels[i - 1], xPos, yPos + labelPaint.getTextSize(), labelPaint);
				}
			}
		}
	}

	@Override
	public void initialize(ChartView chartView) {
		super.initialize(chartView);

		labels = Bmi.getInstance(chartView.getContext()).getLabels();

		final float scale = chartView.getResources().getDisplayMetrics().density;
		// The offsets are in dp and are turned into pixels here; at density 2 they become 16 and 8
		// px.
		labelOffsetX *= scale;
		labelOffsetY *= scale;

		prefs = PrefsManager.getInstance(chartView.getContext());

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFFFF9900);
		linePaint.setStrokeWidth(1f * scale);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(0xFFFF9900);
		labelPaint.setTextSkewX(-0.25f);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setTextSize(13f * scale);
	}

	public void setHeight(float height) {
		this.height = height;

		// The weights are recomputed on every height change, so the lines follow the current
		// height.
		bmiWeights = new float[Bmi.values.length];
		for (int i = 0; i < Bmi.values.length; i++) {
			bmiWeights[i] = Bmi.getWeight(Bmi.values[i], this.height);
		}
	}
}
