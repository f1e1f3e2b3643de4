/*
 * Draws a trend series: a thick line through each point's trend value, a thin pale stalk from
 * trend to measured value, and a dot bitmap at each value. startDraw resets the state for a frame
 * and starts the line at x = 1 from the first two elements. drawElement runs once per point.
 * finishDraw carries the line to the right edge, draws the line and the dots, and keeps
 * invalidating while the fades run. onZoomChanged fades the dots and the stalks toward 0 or 255
 * according to zoom.
 */
package net.cachapa.libra.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.text.format.DateUtils;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.base.ChartBase;
import com.solralor.buffalochart.base.Series;
import com.solralor.buffalochart.util.Util;
import com.solralor.buffalochart.util.ValueInterpolator;

/**
 * Chart drawing a trend line with the measured values hanging from it
 */
public class TrendLineChart extends ChartBase<TrendPoint> {
    private Paint dotPaint;
    private Paint valuePaint;
    private Paint trendPaint;

    /**
     * Top-left x, y pairs for the dot bitmap, with dotCount giving the floats in use. Capacity is
     * 2048 floats (1024 dots per frame); dots beyond that are skipped.
     */
    private float[] dotCoords;
    private int dotCount;
    private Bitmap dotBitmap;
    private SmoothLineDrawer lineDrawer;

    private ValueInterpolator trendInterpolator;
    private ValueInterpolator valueInterpolator;

    /**
     * With no path effect the line drawer stays in segment mode; see startDraw.
     */
    private boolean supportsPathEffect;
    private int lineColor;
    private int paleColor;
    private float dotRadius;

    public TrendLineChart(Series<TrendPoint> series, int lineColor) {
        super(series);
        this.lineColor = lineColor;
        float[] hsv = new float[3];
        Color.colorToHSV(lineColor, hsv);
        // Keeps the hue and brightness but sets saturation to 0.5, giving the paler colour used
        // for the stalks.
        hsv[1] = .5f;
        paleColor = Color.HSVToColor(hsv);

        supportsPathEffect = Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    @Override
    protected void drawElement(Canvas canvas, TrendPoint curElement, boolean animation) {
        float x = getChartView().xToPx(curElement.getX());
        float trendY = getChartView().yToPx(curElement.getTrend());
        float valueY = getChartView().yToPx(curElement.getValue());

        lineDrawer.lineTo(canvas, x, trendY);

        canvas.drawLine(x, trendY, x, valueY, valuePaint);

        // Only draw floaters if they are visible
        if (dotPaint.getAlpha() > 0 && dotCount < dotCoords.length) {
            // Offset by the radius so the bitmap is centred on the measured value.
            dotCoords[dotCount++] = x - dotRadius;
            dotCoords[dotCount++] = valueY - dotRadius;
        }
    }

    @Override
    protected void finishDraw(Canvas canvas, TrendPoint prevElement, TrendPoint curElement, boolean animation) {
        if (curElement != null) {
            int canvasWidth = canvas.getWidth();
            // Computes the trend y at the data x under the right edge from the last two elements'
            // (x, trend) pairs, so the line reaches the edge of the canvas.
            float trendY = Util.trigonometry(
                    prevElement.getX(),
                    prevElement.getTrend(),
                    curElement.getX(),
                    curElement.getTrend(),
                    getChartView().pxToX(canvasWidth));
            float pixelTrendY = getChartView().yToPx(trendY);
            lineDrawer.lineTo(canvas, canvasWidth, pixelTrendY);
        }

        if (lineDrawer.hasLines()) {
            lineDrawer.drawLines(canvas);
        }

        for (int i = 0; i < dotCount; i += 2) {
            // Coordinates are truncated to whole pixels.
            canvas.drawBitmap(dotBitmap, (int) dotCoords[i], (int) dotCoords[i + 1], dotPaint);
        }

        // Keeps redrawing until the floater and stalk fades finish.
        if (!trendInterpolator.isFinished() || !valueInterpolator.isFinished()) {
            getChartView().invalidate();
        }
    }

    @Override
    public void initialize(ChartView chartBase) {
        super.initialize(chartBase);

        float density = chartBase.getResources().getDisplayMetrics().density;

        float dotSize = 8 * density;
        dotBitmap = FloaterFactory.createFloater((int) dotSize, lineColor);
        // The radius is taken from the created bitmap's width, not from dotSize.
        dotRadius = dotBitmap.getWidth() / 2f;
        dotCoords = new float[2048];

        trendInterpolator = new ValueInterpolator();
        valueInterpolator = new ValueInterpolator();

        trendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trendPaint.setStyle(Paint.Style.STROKE);
        trendPaint.setStrokeWidth(3 * density);
        trendPaint.setStrokeCap(Paint.Cap.ROUND);
        trendPaint.setColor(lineColor);
        if (supportsPathEffect) {
            // A corner radius of dotSize rounds the joins of the single-path line.
            trendPaint.setPathEffect(new CornerPathEffect(dotSize));
        }

        dotPaint = new Paint();

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(paleColor);
        valuePaint.setStrokeWidth(1 * density);

        lineDrawer = new SmoothLineDrawer(trendPaint);

        // Sets the first fade targets for the starting zoom.
        onZoomChanged(chartBase.getZoom());
    }

    @Override
    public void onZoomChanged(float zoom) {
        if (zoom > DateUtils.DAY_IN_MILLIS * 90) {
            // Each fade starts from the paint's present alpha. Dots fade out beyond 90 days and
            // stalks beyond 364.
            trendInterpolator.interpolate(dotPaint.getAlpha(), 0f);
        } else {
            trendInterpolator.interpolate(dotPaint.getAlpha(), 255f);
        }

        if (zoom > DateUtils.DAY_IN_MILLIS * 364) {
            valueInterpolator.interpolate(valuePaint.getAlpha(), 0f);
        } else {
            valueInterpolator.interpolate(valuePaint.getAlpha(), 255f);
        }
    }

    @Override
    protected void startDraw(Canvas canvas, TrendPoint prevElement, TrendPoint curElement, boolean animation) {
        // Segment mode is used while animating or when path effects are unavailable; path mode is
        // used otherwise.
        lineDrawer.rewind(animation || !supportsPathEffect);
        dotCount = 0;
        // The interpolated alphas are applied once per frame, before any element is drawn.
        dotPaint.setAlpha((int) trendInterpolator.getCurrentValue());
        valuePaint.setAlpha((int) valueInterpolator.getCurrentValue());

        if (prevElement != null && curElement != null) {
            float trendY = Util.trigonometry(
                    prevElement.getX(),
                    prevElement.getTrend(),
                    curElement.getX(),
                    curElement.getTrend(),
                    getChartView().pxToX(1f));
            float pixelTrendY = getChartView().yToPx(trendY);
            // Starts the line at x = 1 px at the trend interpolated between the two elements.
            lineDrawer.lineTo(canvas, 1f, pixelTrendY);
        }
    }
}
