/*
 * Draws one series over the chart's visible x range. preDraw slides firstElement and lastElement
 * to the elements just outside the left and right view edges and computes the visible y range,
 * using values at the edges where a segment crosses them. draw then passes the edge points to
 * startDraw, each visible point to drawElement and the closing pair to finishDraw, inside a faded
 * layer when fadeAlpha is below 255. preDraw must run before draw after any pan or zoom, and
 * setSeries resets both cursors to the series head.
 */
package com.solralor.buffalochart.base;

import android.graphics.Canvas;
import android.os.Build;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.util.Util;

public abstract class ChartBase<E extends Series.PointBase> {
    private int fadeAlpha;
    private boolean framed = true;

    private Series series;
    private ChartView chartView;
    /**
     * After preDraw, firstElement is the last element left of the view or the head, and
     * lastElement the first element right of it or the tail.
     */
    private Series.Element firstElement, lastElement;

    private float minY, maxY;

    public ChartBase(Series series) {
        setSeries(series);
    }

    public void draw(Canvas canvas, boolean selected) {
        // An empty series leaves the cursors null and nothing is drawn.
        if (this.firstElement == null) {
            return;
        }

        Series.Element element = getFirstElement();
        Series.Element stop = getLastElement();

        // Before Lollipop only the overload taking save flags exists, so 0 is passed there.
        if (fadeAlpha < 255) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(),
                        fadeAlpha);
            } else {
                canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(),
                        fadeAlpha, 0);
            }
        }
        // When the first element lies left of the view, it and its successor go to startDraw so
        // the line can enter from the edge; otherwise startDraw gets null and the first visible
        // point.
        if (getChartView().xToPx(element) < 0) {
            E second;
            if (element.next() == null) {
                second = null;
            } else {
                second = (E) element.next().getPoint();
            }
            startDraw(canvas, (E) element.getPoint(), second, selected);
            element = element.next();
        } else {
            startDraw(canvas, null, (E) element.getPoint(), selected);
        }

        // Stops at the first point past the right edge.
        while (element != null &&
                getChartView().xToPx(element) <= getChartView().getWidth()) {
            drawElement(canvas, (E) element.getPoint(), selected);
            element = element.next();
        }

        // One element cannot be both left of and past the right edge, so when this holds, stop has
        // a previous element and the pair spans the right edge.
        if (getChartView().xToPx(getFirstElement()) < getChartView().getWidth()
                && getChartView().xToPx(getLastElement()) > getChartView().getWidth()) {
            finishDraw(canvas, (E) stop.previous().getPoint(), (E) stop.getPoint(), selected);
        } else {
            finishDraw(canvas, (E) stop.getPoint(), null, selected);
        }

        if (fadeAlpha < 255) {
            canvas.restore();
        }
    }

    protected abstract void drawElement(Canvas canvas, E point, boolean selected);

    protected abstract void finishDraw(Canvas canvas, E left, E right, boolean selected);

    public ChartView getChartView() {
        return chartView;
    }

    /**
     * Returns the element before the first one whose distance stops falling, so distances 30, 10,
     * 20 return the one at 10, and a tie keeps the earlier one. The scan ends at lastElement,
     * which is returned if distances fall all the way, and null comes back for an empty series.
     */
    public Series.Element getClosestElement(long px) {
        Series.Element element = firstElement;
        long lastDiff = Long.MAX_VALUE;

        // The distance falls until the closest element and grows after it.
        while (element != null) {
            long diff = Math.abs((long) getChartView().xToPx(element) - px);
            if (diff >= lastDiff) {
                return element.previous();
            }
            lastDiff = diff;
            if (element == lastElement) {
                break;
            }
            element = element.next();
        }

        return element;
    }

    public Series.Element getFirstElement() {
        return firstElement;
    }

    public Series.Element getLastElement() {
        return this.lastElement;
    }

    /**
     * Both x bounds come from the series ends, not from the visible range.
     */
    public float getMaxX() {
        return series.getLast().getX();
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinX() {
        return series.getFirst().getX();
    }

    public float getMinY() {
        return minY;
    }

    public Series getSeries() {
        return series;
    }

    public void initialize(ChartView chartView) {
        this.chartView = chartView;
    }

    public boolean isFramed() {
        return framed;
    }

    public void onZoomChanged(float zoom) {

    }

    public void preDraw() {
        if (this.firstElement == null) {
            return;
        }

        // First moves right while the next element is still off-screen left, then back left while
        // the current one is on-screen, ending on the last element left of pixel 0 or on the head.
        while (this.firstElement.hasNext() && this.chartView.xToPx(this.firstElement.next()) < 0) {
            this.firstElement = this.firstElement.next();
        }
        while (this.firstElement.hasPrevious() && this.chartView.xToPx(this.firstElement) >= 0) {
            this.firstElement = this.firstElement.previous();
        }

        // Mirror of the left-edge search for the right edge, ending on the first element past the
        // width or on the tail.
        while (this.lastElement.hasPrevious() &&
                this.chartView.xToPx(this.lastElement.previous()) > this.chartView.getWidth()) {
            this.lastElement = this.lastElement.previous();
        }
        while (this.lastElement.hasNext() &&
                this.chartView.xToPx(this.lastElement) <= this.chartView.getWidth()) {
            this.lastElement = this.lastElement.next();
        }

        // A segment crosses the left edge, so the y bounds come from Util.trigonometry on its two
        // points at the x under pixel 0 rather than from the off-screen point itself.
        if (this.chartView.xToPx(this.firstElement) < 0 && this.chartView.xToPx(this.lastElement) > 0) {
            Series.Element left = this.firstElement;
            Series.Element right = left.next();
            this.minY = Util.trigonometry(
                    left.getX(), left.getMinY(), right.getX(), right.getMinY(),
                    this.chartView.pxToX(0));

            this.maxY = Util.trigonometry(
                    left.getX(), left.getMaxY(), right.getX(), right.getMaxY(),
                    this.chartView.pxToX(0));
        } else {
            this.minY = this.firstElement.getMinY();
            this.maxY = this.firstElement.getMaxY();
        }

        // Same treatment at the right edge, merged with the left-edge bounds.
        if (this.chartView.xToPx(this.firstElement) < this.chartView.getWidth()
                && this.chartView.xToPx(this.lastElement) > this.chartView.getWidth()) {
            Series.Element left = this.lastElement.previous();
            Series.Element right = this.lastElement;
            float newY = Util.trigonometry(
                    left.getX(), left.getMinY(), right.getX(), right.getMinY(),
                    this.chartView.pxToX(this.chartView.getWidth()));

            this.minY = Math.min(this.minY, newY);

            newY = Util.trigonometry(
                    left.getX(), left.getMaxY(), right.getX(), right.getMaxY(),
                    this.chartView.pxToX(this.chartView.getWidth()));

            this.maxY = Math.max(this.maxY, newY);
        } else {
            this.minY = Math.min(this.minY, this.lastElement.getMinY());
            this.maxY = Math.max(this.maxY, this.lastElement.getMaxY());
        }

        // Elements strictly between the cursors are all visible and fold in their own ranges; the
        // cursors were already handled above.
        Series.Element current = this.firstElement.next();
        if (this.firstElement != this.lastElement) {
            while (current != null && current != this.lastElement) {

                this.minY = Math.min(this.minY, current.getMinY());
                this.maxY = Math.max(this.maxY, current.getMaxY());

                current = current.next();
            }
        }
    }

    /**
     * chartView is used without a null check, so this needs initialize first.
     */
    public void setFadeAlpha(int fadeAlpha) {
        this.fadeAlpha = fadeAlpha;
        chartView.invalidate();
    }

    public void setIsFramed(boolean framed) {
        this.framed = framed;
        if (chartView != null) {
            chartView.invalidate();
        }
    }

    /**
     * Both cursors restart at the head; preDraw moves them on the next frame.
     */
    public void setSeries(Series series) {
        this.series = series;
        this.firstElement = this.lastElement = series.getFirst();
        if (chartView != null) {
            chartView.invalidate();
        }
    }

    /**
     * point is the off-screen left point or null, and nextPoint the point after it.
     */
    protected abstract void startDraw(Canvas canvas, E point, E nextPoint, boolean selected);

}
