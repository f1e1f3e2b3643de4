/*
 * Draws the bottom x axis as a filled band across the chart's lower edge with numeric labels at
 * evenly spaced x values. initialize scales the spacing and padding by screen density, builds both
 * paints, derives the band height from the text ascent and reserves it through setAxisBottom.
 * onSizeChanged then fixes the label baseline, and draw uses all of these, so initialize and
 * onSizeChanged must run before draw.
 */
package com.solralor.buffalochart.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.base.HorizontalAxisBase;

public class HorizontalAxis extends HorizontalAxisBase {
    private int axisHeight;
    private Paint labelPaint;
    private Paint backgroundPaint;
    private int minLabelSpacing = 40;
    private int labelBaseline;
    private int padding = 4;

    @Override
    public void draw(Canvas canvas) {
        long minX = getChartView().getMinX(),
                maxX = getChartView().getMaxX();

        canvas.drawRect(0, getChartView().getHeight() - axisHeight,
                getChartView().getWidth(), getChartView().getHeight(),
                backgroundPaint);

        // Labels are spaced by at least minLabelSpacing pixels, converted to x units: with spacing
        // 80, zoom 1000 and width 800 the step is 100.
        long labelStep = (int) Math.ceil(this.minLabelSpacing * getChartView().getZoom() / getChartView().getWidth());
        // Integer division snaps the first label to a multiple of the step, so minX 250 with step
        // 100 starts at 200.
        long firstLabelX = minX / labelStep * labelStep;

        for (long i = firstLabelX; i <= maxX; i += labelStep) {
            float px = getChartView().xToPx(i);
            canvas.drawText(String.valueOf(i), px, labelBaseline, labelPaint);
        }
    }

    @Override
    public void initialize(ChartView chartView) {
        super.initialize(chartView);

        float density = chartView.getResources().getDisplayMetrics().density;
        minLabelSpacing *= density;
        padding *= density;

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(15 * density);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xffdddddd);
        backgroundPaint.setStyle(Paint.Style.FILL);

        // The ascent is negative, so it is negated to get the text height above the baseline, then
        // padding is added above and below.
        axisHeight = (int) (-labelPaint.ascent() + padding * 2);
        chartView.setAxisBottom(axisHeight);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The baseline sits one padding above the view's bottom edge, inside the band.
        labelBaseline = height - padding;
    }
}
