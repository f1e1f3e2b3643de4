/*
 * Base for an overlay drawn on the chart. draw forwards to drawDecoration, and initialize stores
 * the ChartView that subclasses reach through getChartView. Its y range is 0 to 0 unless
 * overridden, and it starts unframed; unlike ChartBase, setIsFramed does not request a redraw.
 */
package com.solralor.buffalochart.base;

import android.graphics.Canvas;

import com.solralor.buffalochart.ChartView;

public abstract class DecoratorBase {
    private ChartView chartView;
    private boolean framed = false;

    public void draw(Canvas canvas, boolean selected) {
        drawDecoration(canvas, selected);
    }

    protected abstract void drawDecoration(Canvas canvas, boolean selected);

    public ChartView getChartView() {
        return chartView;
    }

    public float getMaxY() {
        return 0;
    }

    public float getMinY() {
        return 0;
    }

    public void initialize(ChartView chartView) {
        this.chartView = chartView;
    }

    public boolean isFramed() {
        return framed;
    }

    public void onZoomChanged(float zoom) {

    }

    public void setIsFramed(boolean framed) {
        this.framed = framed;
    }
}
