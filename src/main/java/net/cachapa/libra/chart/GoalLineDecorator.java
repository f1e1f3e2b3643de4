/*
 * Draws one horizontal line at the goal weight, labelled with the R.string.goal text, when a goal
 * is set and prefs.showGoalLine is on. getMinY and getMaxY both report the goal, giving the chart
 * a one-value y extent at that weight. isFramed adds the same goal and preference conditions to
 * the base result. initialize must run before drawing so that the paints, the offsets and prefs
 * exist.
 */
package net.cachapa.libra.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.base.DecoratorBase;

import net.cachapa.libra.R;
import net.cachapa.libra.util.PrefsManager;

public class GoalLineDecorator extends DecoratorBase {
	private float goalWeight;
	private String goalLabel;

	private float labelOffsetX = 8f;
	private float labelOffsetY = 4f;

	private Paint labelPaint, linePaint;
	private PrefsManager prefs;

	@Override
	protected void drawDecoration(Canvas canvas, boolean isPreview) {
		// A goal of 0 or less means none is set, and nothing is drawn; nor with the goal line off.
		if(goalWeight <= 0 || !prefs.showGoalLine) {
			return;
		}

		ChartView chartView = getChartView();
		float xPos = chartView.getAxisLeft() + labelOffsetX;
		float yPos = chartView.yToPx(goalWeight);

		// Check boundaries for vertical offsets
		if (yPos > 0 - labelPaint.getTextSize() - labelOffsetY && yPos < canvas.getHeight() + labelPaint.getTextSize() + labelOffsetY) {
			// The label sits labelOffsetY above the line, starting labelOffsetX to the right of
			// the left axis.
			canvas.drawText(goalLabel, xPos, yPos - labelOffsetY, labelPaint);
			canvas.drawLine(0, yPos, chartView.getWidth(), yPos, linePaint);
		}
	}

	@Override
	public float getMaxY() {
		return goalWeight;
	}

	@Override
	public float getMinY() {
		return goalWeight;
	}

	@Override
	public void initialize(ChartView chartView) {
		super.initialize(chartView);

        goalLabel = chartView.getContext().getString(R.string.goal);

		final float scale = chartView.getResources().getDisplayMetrics().density;
		// The offsets are in dp and are turned into pixels here; at density 3 they become 24 and
		// 12 px.
		labelOffsetX *= scale;
		labelOffsetY *= scale;

		prefs = PrefsManager.getInstance(chartView.getContext());

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFF0033DD);
		linePaint.setStrokeWidth(1f * scale);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(0xFF0088EE);
		labelPaint.setTextSkewX(-0.25f);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setTextSize(13f * scale);
	}

	@Override
	public boolean isFramed() {
		// Returns false while no goal is set or the goal line is hidden, and otherwise defers to
		// the base class.
		return super.isFramed() && goalWeight > 0 && prefs.showGoalLine;
	}

	/**
	 * A value of 0 or less clears the goal: drawDecoration then returns early and isFramed is
	 * false.
	 */
	public void setGoalWeight(float goalWeight) {
		this.goalWeight = goalWeight;
	}
}
