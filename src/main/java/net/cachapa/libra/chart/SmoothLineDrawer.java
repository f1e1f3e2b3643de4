/*
 * Draws a polyline in one of two modes chosen per frame by rewind(boolean). While animating it
 * passes each call to the base LineDrawer. Otherwise it gathers the points into one Path, drawn in
 * a single call, so a path effect on the paint applies to the whole line. Calling the no-argument
 * rewind throws, so the boolean form must run before lineTo in each frame.
 */
package net.cachapa.libra.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.solralor.buffalochart.util.LineDrawer;

/**
 * LineDrawer that collects the lines into a single path while not animating
 */
public class SmoothLineDrawer extends LineDrawer {
    private boolean isAnimating;

    private Path path = new Path();
    private float lastX;
    private float lastY;
    /**
     * Set once the path holds at least one segment after its starting moveTo.
     */
    private boolean hasPendingLine;

    public SmoothLineDrawer(Paint linePaint) {
        super(linePaint);
    }

    @Override
    public void drawLines(Canvas canvas) {
        if (isAnimating) {
            super.drawLines(canvas);
        } else {
            // Tiny extra segment past the last point
            path.lineTo(lastX + .1f, lastY + .1f);
            canvas.drawPath(path, getLinePaint());
        }
    }

    @Override
    public boolean hasLines() {
        if (isAnimating) {
            return super.hasLines();
        } else {
            return hasPendingLine;
        }
    }

    @Override
    public void lineTo(Canvas canvas, float x, float y) {
        if (isAnimating) {
            super.lineTo(canvas, x, y);
        } else {
            if (path.isEmpty()) {
                // The first point only moves the pen, so a single point gives hasLines() false and
                // nothing is drawn.
                path.moveTo(x, y);
                hasPendingLine = false;
            } else {
                lastX = x;
                lastY = y;
                path.lineTo(x, y);
                hasPendingLine = true;
            }
        }
    }

    @Deprecated
    @Override
    public void rewind() {
        throw new UnsupportedOperationException("Please use SmoothLineDrawer.rewind(isAnimating) instead");
    }

    /**
     * The chosen mode lasts until the next call. The pending flag is cleared in both modes.
     */
    public void rewind(boolean isAnimating) {
        this.isAnimating = isAnimating;
        hasPendingLine = false;
        if (isAnimating) {
            super.rewind();
        } else {
            path.rewind();
        }
    }
}
