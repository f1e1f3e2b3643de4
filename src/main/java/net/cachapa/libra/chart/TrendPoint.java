/*
 * Holds one x with a measured value and a trend value, either of which may be UNDEFINED. getMinY
 * and getMaxY cover both values so the series range includes them. For example, TrendPoint(x, 70)
 * reports getMinY -1 and getMaxY 70.
 */
package net.cachapa.libra.chart;

import com.solralor.buffalochart.base.Series;

/**
 * Element for a series with two y-values
 */
public class TrendPoint implements Series.PointBase {
    // Marks an undefined value
    public static final int UNDEFINED = -1;

    private long x;
    private float value;
    private float trend;

    public TrendPoint(long x) {
        this(x, UNDEFINED, UNDEFINED);
    }

    public TrendPoint(long x, float value) {
        this(x, value, UNDEFINED);
    }

    public TrendPoint(long x, float value, float trend) {
        this.x = x;
        this.value = value;
        this.trend = trend;
    }

    /**
     * Copies x, value and trend from another point.
     */
    public TrendPoint(TrendPoint point) {
        this(point.x, point.value, point.trend);
    }

    @Override
    public float getMaxY() {
        return Math.max(value, trend);
    }

    @Override
    public float getMinY() {
        return Math.min(value, trend);
    }

    public float getTrend() {
        return trend;
    }

    public float getValue() {
        return value;
    }

    @Override
    public long getX() {
        return x;
    }

    @Override
    public String toString() {
        return x + " v: " + value + " t: " + trend;
    }
}
