/*
 * Lays the plot out from a time-to-pixel mapping held in scroll and zoom and a value-to-pixel
 * mapping held in minY, maxY, axisTop and axisBottom. Axes, charts and decorators each get this
 * view through initialize and read the mappings back through xToPx, yToPx and the getters, and
 * setZoom pushes every zoom change to all of them. Touch, fling, the Scroller and the two
 * ValueAnimators all end in scrollByPx, setZoom or a direct write to scroll, followed by an
 * invalidate. Each onDraw first reframes y, lets the x axis draw and set axisTop, then clips and
 * draws the rest in a fixed order.
 */
package com.solralor.buffalochart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.solralor.buffalochart.axis.VerticalAxis;
import com.solralor.buffalochart.base.ChartBase;
import com.solralor.buffalochart.base.DecoratorBase;
import com.solralor.buffalochart.base.HorizontalAxisBase;
import com.solralor.buffalochart.base.Series;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws an x axis, a y axis, charts and decorators. x is time in ms: the scroll is the x at the
 * horizontal centre of the view and the zoom is the x span across its width. The y range frames
 * the framed charts and decorators in view. Drag and fling scroll, pinch zooms, and taps are
 * handed to the OnChartEventListener.
 */
public class ChartView extends View {
    /**
     * Durations in ms: ANIMATION_LENGTH for animated scrolls and zooms, FADE_LENGTH for a new
     * chart's fade-in.
     */
    private static final int ANIMATION_LENGTH = 500;
    private static final int FADE_LENGTH = 500;

    private HorizontalAxisBase horizontalAxis;
    private VerticalAxis verticalAxis;
    /**
     * Insertion order is drawing order, and every decorator is painted before any chart, so charts
     * sit on top.
     */
    private final List<ChartBase> charts = new ArrayList<>();
    private final List<DecoratorBase> decorators = new ArrayList<>();
    private OnChartEventListener onChartEventListener;

    /** 30 days */
    private float zoom = 2592000000f;
    private float minZoom = 0, maxZoom = Float.MAX_VALUE;
    /**
     * A double because x is in ms: between 2^39 and 2^40 ms a float can only hold every 65536th ms
     * value.
     */
    private double scroll;
    /** Placeholder y range while no framed chart has points. */
    private float minY = 80, maxY = 90;
    /**
     * Pixels kept free above and below the plot; onDraw clips to the band between them and yToPx
     * maps into it.
     */
    private int axisTop, axisBottom;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Scroller scroller;
    /**
     * The Scroller position already applied to scroll, so computeScroll moves only by the new
     * difference.
     */
    private int lastFlingX;
    private ValueAnimator scrollAnimator, zoomAnimator;
    private boolean touching;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new ChartGestureListener());
        // With long press on, a finger held still past the timeout and then dragged would stop
        // producing onScroll calls; turning it off keeps slow drags scrolling.
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(context, new ChartScaleListener());
    }

    public void setOnChartEventListener(OnChartEventListener onChartEventListener) {
        this.onChartEventListener = onChartEventListener;
    }

    public void setHorizontalAxis(HorizontalAxisBase horizontalAxis) {
        this.horizontalAxis = horizontalAxis;
        horizontalAxis.initialize(this);
        // Before the first layout the width is 0 and onSizeChanged passes the size later; once
        // laid out, that callback has already happened, so the size is handed over here.
        if (getWidth() > 0) {
            horizontalAxis.onSizeChanged(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setVerticalAxis(VerticalAxis verticalAxis) {
        this.verticalAxis = verticalAxis;
        verticalAxis.initialize(this);
        invalidate();
    }

    /**
     * The chart starts invisible and fades in.
     */
    public void addChart(final ChartBase chart) {
        charts.add(chart);
        chart.initialize(this);
        chart.setFadeAlpha(0);

        // Drives alpha from 0 to 255 over FADE_LENGTH ms. The animator isn't kept, so nothing
        // here, removeChart included, cancels it.
        ValueAnimator fade = ValueAnimator.ofInt(0, 255);
        fade.setDuration(FADE_LENGTH);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                chart.setFadeAlpha((Integer) animation.getAnimatedValue());
            }
        });
        fade.start();
    }

    public void removeChart(ChartBase chart) {
        charts.remove(chart);
        invalidate();
    }

    public boolean hasChart(ChartBase chart) {
        return charts.contains(chart);
    }

    public void addDecorator(DecoratorBase decorator) {
        decorators.add(decorator);
        decorator.initialize(this);
        invalidate();
    }

    public void setDefaultScroll(long defaultScroll) {
        scroll = defaultScroll;
        invalidate();
    }

    /**
     * Neither limit setter re-clamps the current zoom; the new range applies at the next setZoom
     * or animateZoom.
     */
    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Clamps the zoom to its limits and keeps the x under the anchor px where it is.
     */
    public void setZoom(float zoom, float anchor) {
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        // With a width of 0 the division would give an infinite or NaN scroll, so the anchor shift
        // is skipped until layout.
        if (getWidth() > 0) {
            // Uses the old this.zoom before it is replaced. Example: width 1000, anchor 750, zoom
            // 1000 to 500: the x under px 750 was scroll + 250 and becomes scroll' + 125, so
            // scroll grows by 250 * 500 / 1000 = 125.
            scroll += (anchor - getWidth() / 2f) * (double) (this.zoom - zoom) / getWidth();
        }
        this.zoom = zoom;

        if (horizontalAxis != null) {
            horizontalAxis.onZoomChanged(zoom);
        }
        for (ChartBase chart : charts) {
            chart.onZoomChanged(zoom);
        }
        for (DecoratorBase decorator : decorators) {
            decorator.onZoomChanged(zoom);
        }
        invalidate();
    }

    public void animateZoom(float zoom, final float anchor) {
        if (zoomAnimator != null) {
            // A running zoom animation is cancelled first so two animators don't alternate setZoom
            // calls.
            zoomAnimator.cancel();
        }
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        // Starts from the current zoom, so cutting into an earlier animation carries on from where
        // it stood; each step goes through setZoom with the same anchor and is clamped again.
        zoomAnimator = ValueAnimator.ofFloat(this.zoom, zoom);
        zoomAnimator.setDuration(ANIMATION_LENGTH);
        zoomAnimator.setInterpolator(new DecelerateInterpolator());
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoom((Float) animation.getAnimatedValue(), anchor);
            }
        });
        zoomAnimator.start();
    }

    /**
     * The x at the horizontal centre of the view; scrollTo takes it back.
     */
    public double getScroll() {
        return scroll;
    }

    public void scrollTo(long x, boolean animate) {
        // Stops a fling and any scroll animation, but not a zoom animation.
        stopScrolling();
        if (!animate) {
            scroll = x;
            invalidate();
            return;
        }

        // from and distance are fixed at the start, and the animator yields the eased fraction
        // from 0 to 1; going from 1000 to 3000, a fraction of 0.5 puts scroll at 2000.
        final double from = scroll;
        final double distance = x - scroll;
        scrollAnimator = ValueAnimator.ofFloat(0, 1);
        scrollAnimator.setDuration(ANIMATION_LENGTH);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scroll = from + distance * (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scrollAnimator.start();
    }

    private void stopScrolling() {
        scroller.forceFinished(true);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    private void scrollByPx(float px) {
        if (getWidth() > 0) {
            // Pixels become ms at zoom / width per px: with 30 days across 1080 px, 1 px is
            // 2400000 ms, or 40 minutes.
            scroll += px * (double) zoom / getWidth();
            invalidate();
        }
    }

    /** The x at the left edge. */
    public long getMinX() {
        return (long) pxToX(0);
    }

    /** The x at the right edge. */
    public long getMaxX() {
        return (long) pxToX(getWidth());
    }

    public float xToPx(long x) {
        return xToPx((double) x);
    }

    public float xToPx(double x) {
        // Inverse of pxToX: an x equal to scroll lands at width / 2, and scroll + zoom / 2 at the
        // right edge.
        return (float) ((x - scroll) * getWidth() / zoom + getWidth() / 2f);
    }

    public float xToPx(Series.Element element) {
        return xToPx(element.getX());
    }

    public double pxToX(float px) {
        return scroll + (px - getWidth() / 2f) * (double) zoom / getWidth();
    }

    /** maxY sits at the top of the plot, below axisTop; minY at its bottom, above axisBottom. */
    public float yToPx(float y) {
        // Example: height 1000, axisTop and axisBottom 100, y range 80 to 90: the step is 800 / 10
        // = 80, so y 85 lands at 100 + 5 * 80 = 500, and 80 at 900.
        return axisTop + (maxY - y) * getVerticalStep();
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }

    /** Pixels per y unit. */
    public float getVerticalStep() {
        // maxY equal to minY would divide by zero; frameY pads each side by at least 0.5, so any
        // range it sets spans at least 1.
        return (getHeight() - axisTop - axisBottom) / (maxY - minY);
    }

    /** The x px where the plot starts, right of the vertical axis. */
    public int getAxisLeft() {
        return verticalAxis == null ? 0 : verticalAxis.getWidth();
    }

    public void setAxisTop(int axisTop) {
        // Redraws only on a real change: the x axis sets axisTop from inside its draw, so an
        // unconditional invalidate would request a new frame from every frame.
        if (this.axisTop != axisTop) {
            this.axisTop = axisTop;
            invalidate();
        }
    }

    public void setAxisBottom(int axisBottom) {
        if (this.axisBottom != axisBottom) {
            this.axisBottom = axisBottom;
            invalidate();
        }
    }

    /**
     * Frames the y range around the framed charts in view (after their preDraw) and the framed
     * decorators, with a tenth of the span, at least half a unit, above and below.
     */
    private void frameY() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ChartBase chart : charts) {
            // preDraw runs on every chart, framed or not, and before its getMinY and getMaxY are
            // read.
            chart.preDraw();
            if (chart.isFramed() && !chart.getSeries().isEmpty()) {
                min = Math.min(min, chart.getMinY());
                max = Math.max(max, chart.getMaxY());
            }
        }
        for (DecoratorBase decorator : decorators) {
            if (decorator.isFramed()) {
                min = Math.min(min, decorator.getMinY());
                max = Math.max(max, decorator.getMaxY());
            }
        }
        // No framed source contributed, so min stayed above max and the previous range (at first
        // 80 to 90) is kept.
        if (min > max) {
            return;
        }

        // Examples: 70 to 75 gives padding 0.5 and a range of 69.5 to 75.5; 60 to 80 gives padding
        // 2 and 58 to 82; a single value 72 gives 71.5 to 72.5.
        float padding = Math.max((max - min) * 0.1f, 0.5f);
        minY = min - padding;
        maxY = max + padding;
    }

    private boolean isAnimating() {
        // Any touch, fling or running animation counts, and the result is handed to each draw call
        // in onDraw.
        return touching || !scroller.isFinished()
                || (scrollAnimator != null && scrollAnimator.isRunning())
                || (zoomAnimator != null && zoomAnimator.isRunning());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (horizontalAxis != null) {
            horizontalAxis.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean animating = isAnimating();

        frameY();
        // The x axis draws the header, footer and week bands under everything else, and sets
        // axisTop for this frame.
        if (horizontalAxis != null) {
            horizontalAxis.draw(canvas);
        }

        canvas.save();
        // The clip spans the full width but only the band between the axisTop just set by the x
        // axis and the bottom reserve; restore removes it.
        canvas.clipRect(0, axisTop, getWidth(), getHeight() - axisBottom);
        // Order from back to front: vertical axis background, decorators, charts, vertical axis
        // foreground.
        if (verticalAxis != null) {
            verticalAxis.drawBackground(canvas);
        }
        for (DecoratorBase decorator : decorators) {
            decorator.draw(canvas, animating);
        }
        for (ChartBase chart : charts) {
            chart.draw(canvas, animating);
        }
        if (verticalAxis != null) {
            verticalAxis.drawForeground(canvas);
        }
        canvas.restore();
    }

    @Override
    public void computeScroll() {
        // True while a fling runs; each frame applies the step since the last one, e.g. currX 120
        // after 100 scrolls by 20 px.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            scrollByPx(x - lastFlingX);
            lastFlingX = x;
            // Asks for another frame, which calls computeScroll again until the fling ends.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch halts a fling or scroll animation at once, so the chart stops under the
            // finger.
            stopScrolling();
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            invalidate();
        }

        // Both detectors see every event, the scale detector first, and returning true keeps the
        // rest of the gesture coming here whatever they report.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /** Also follows the fingers' focus while pinching. */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current one, so dragging left gives a positive
            // value, a later x at the centre, and content that follows the finger.
            scrollByPx(distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastFlingX = 0;
            // The fling starts at 0 with the velocity negated to match onScroll's sign, unbounded
            // in x and fixed at 0 in y; computeScroll reads positions relative to lastFlingX.
            scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (onChartEventListener != null) {
                onChartEventListener.onChartClick((int) e.getX(), (int) e.getY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (onChartEventListener != null) {
                // GestureDetector sends onSingleTapConfirmed only for a tap not followed by a
                // second, so a double tap reaches only this method.
                onChartEventListener.onChartDoubleClick((int) e.getX(), (int) e.getY());
            }
            return true;
        }
    }

    private class ChartScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /** Spreading the fingers shows a shorter span. */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Dividing by the scale factor: fingers spreading to twice their distance turn 30 days
            // into 15, anchored at the fingers' focus.
            setZoom(zoom / detector.getScaleFactor(), detector.getFocusX());
            return true;
        }
    }

    public interface OnChartEventListener {
        void onChartClick(int x, int y);

        void onChartDoubleClick(int x, int y);
    }
}
