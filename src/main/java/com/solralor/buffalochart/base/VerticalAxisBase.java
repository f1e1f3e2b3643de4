/*
 * Base for a chart's vertical axis: subclasses draw behind and in front of the chart on a canvas
 * and report their width.
 */
package com.solralor.buffalochart.base;

import android.graphics.Canvas;

import com.solralor.buffalochart.ChartView;

public abstract class VerticalAxisBase {
    private ChartView chartView;

    public void initialize(ChartView chartView) {
        this.chartView = chartView;
    }

    /**
     * Returns null until initialize has been called with the owning chart.
     */
    protected ChartView getChartView() {
        return chartView;
    }

    public abstract void drawBackground(Canvas canvas);

    public abstract void drawForeground(Canvas canvas);

    public abstract int getWidth();
}
