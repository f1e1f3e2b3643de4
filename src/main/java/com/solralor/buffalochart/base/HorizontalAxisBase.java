/*
 * Base for the bottom axis: initialize stores the ChartView that draw reaches through
 * getChartView, and the size and zoom hooks do nothing unless overridden.
 */
package com.solralor.buffalochart.base;

import android.graphics.Canvas;

import com.solralor.buffalochart.ChartView;

public abstract class HorizontalAxisBase {
    private ChartView chartView;

    public abstract void draw(Canvas canvas);

    public ChartView getChartView() {
        return chartView;
    }

    public void initialize(ChartView chartView) {
        this.chartView = chartView;
    }

    public void onSizeChanged(int width, int height) {

    }

    public void onZoomChanged(float zoom) {

    }
}
