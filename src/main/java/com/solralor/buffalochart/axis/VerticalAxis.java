/*
 * Draws the left y axis in two passes per frame. drawBackground computes the label step, animates
 * the axis width toward the widest label and draws grid lines across the plot. drawForeground then
 * paints a translucent band over the left edge and right-aligns the labels against it. stepUnits
 * is set only in drawBackground and reused by drawForeground, so the background pass must come
 * first. baseUnit scales chart y values into label units, and initialize must run before either
 * pass.
 */
package com.solralor.buffalochart.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.util.ValueInterpolator;

public class VerticalAxis {
    private Paint labelPaint;
    private Paint backgroundPaint;
    private Paint gridPaint;
    private int textSize = 15,
            labelPadding = 8,
            gapSize = 6,
            width;
    private ValueInterpolator widthAnimator;
    private int minLabelGap;
    private float baseUnit = 1;
    private int stepUnits;
    private ChartView chartView;

    public void drawBackground(Canvas canvas) {
        // Smallest whole step, in label units, keeping labels at least minLabelGap pixels apart,
        // and never below 1: gap 42 with vertical step 10 and baseUnit 1 gives ceil(4.2) = 5.
        stepUnits = (int) Math.max(
                Math.ceil(minLabelGap / (chartView.getVerticalStep() / baseUnit)),
                1);

        // Snaps the lowest label down to a multiple of the step in label units, so minY 13 with
        // step 5 starts at 10.
        int min = (int) (chartView.getMinY() * baseUnit) / stepUnits * stepUnits;
        int max = (int) ((chartView.getMaxY() + 2) * baseUnit);

        // Only the lowest and highest labels are measured to pick the axis width.
        int maxMeasuredWidth = (int) Math.max(labelPaint.measureText(getLabel(min)),
                labelPaint.measureText(getLabel(max)));
        // The width eases from its current value toward the target; it is read back from the
        // animator on every frame.
        widthAnimator.interpolate(width, maxMeasuredWidth + (labelPadding * 2));
        width = (int) widthAnimator.getCurrentValue();

        float px = 1;
        // Walks upward one step at a time and stops after the first value whose pixel y is zero or
        // less; that last line is still drawn.
        while (px > 0) {
            px = chartView.yToPx(min / baseUnit);
            canvas.drawLine(width, px, canvas.getWidth(), px, gridPaint);
            min += stepUnits;
        }

        // Keeps requesting frames until the width animation settles.
        if (!widthAnimator.isFinished()) {
            chartView.invalidate();
        }

    }

    public void drawForeground(Canvas canvas) {
        canvas.drawRect(0, 0, width, canvas.getHeight(), backgroundPaint);

        int min = (int) (chartView.getMinY() * baseUnit) / stepUnits * stepUnits;

        float px = 1;
        float bottom;
        while (px > 0) {
            px = chartView.yToPx(min / baseUnit);
            // The text baseline is placed one descent below the grid line.
            bottom = px + labelPaint.descent();
            canvas.drawText(getLabel(min), width - labelPadding, bottom, labelPaint);
            min += stepUnits;
        }
    }

    protected String getLabel(float value) {
        return String.valueOf((int) value);
    }

    public int getWidth() {
        return width;
    }

    public void initialize(ChartView chartView) {
        this.chartView = chartView;

        float density = chartView.getResources().getDisplayMetrics().density;
        textSize *= density;
        labelPadding *= density;
        gapSize *= density;
        // The minimum gap is the text height plus a spacing, both in pixels after density scaling.
        minLabelGap = textSize + gapSize;

        widthAnimator = new ValueInterpolator();

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setTextSize(textSize);

        gridPaint = new Paint();
        gridPaint.setColor(0xffbbbbbb);
        gridPaint.setStrokeWidth(1 * density);
        gridPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xddffffff);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * With baseUnit 10, a chart value of 2.5 is labelled 25.
     */
    public void setBaseUnit(float baseUnit) {
        this.baseUnit = baseUnit;
    }
}
