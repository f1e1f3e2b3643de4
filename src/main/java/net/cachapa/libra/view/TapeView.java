/*
 * Implements a horizontal ruler-style control for picking a number. The tape is a row of integer
 * positions, each worth valueStep in value and pixelsPerStep in pixels, and scrollOffset is the
 * tape's pixel offset. onDraw reads the position under the tape's centre, turns it into the value,
 * stores it, tells the listener when it changes and then draws the ticks and the value box. Drags
 * move scrollOffset directly, flings run through the OverScroller and FlingRunnable, and releases,
 * taps and finished flings animate the tape so a tick sits exactly at the centre. tapeRect is only
 * laid out in onMeasure, so the scroll limits and centring offsets are made final there.
 */
package net.cachapa.libra.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

import net.cachapa.libra.R;
import net.cachapa.libra.util.Util;

public class TapeView extends View {
    private RectF tapeRect;
    private RectF valueBoxRect;
    private float minorTickLength;
    private float textBaseline;
    private Paint valuePaint;
    private Paint tickPaint;
    private Paint minorTickPaint;
    private Paint labelPaint;
    private Paint indicatorPaint;
    private Paint borderPaint;
    private Paint backgroundPaint;
    private float digitWidth;
    private float boxPadding;

    private float majorTickLength;
    private float mediumTickLength;
    private int minValue;
    private int maxValue;
    private float increment;
    /**
     * Value between neighbouring ticks, increment / divisions; for example an increment of 1 with
     * 10 divisions gives 0.1.
     */
    private float valueStep;
    private int divisions;
    private float value;
    private OnValueChangedListener listener;
    private float pixelsPerStep;
    /**
     * Tape coordinate of the view's left edge; the tick for position p is drawn at p *
     * pixelsPerStep - scrollOffset, and it may be negative near the start.
     */
    private float scrollOffset;
    private int activePointerId;
    private float lastTouchX;
    /**
     * Drag limits chosen so that position 0, at minScroll, and maxPosition, at maxScroll, can each
     * be brought under the tape's centre.
     */
    private float minScroll;
    private float maxScroll;
    private GestureDetector gestureDetector;
    private ValueAnimator animator;
    private OverScroller scroller;
    private EdgeEffect leftEdgeEffect;
    private EdgeEffect rightEdgeEffect;
    /**
     * Position of maxValue on the tape; scrolling is clamped to 0 through this.
     */
    private long maxPosition;
    private ValueFormatter formatter;

    public TapeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new OverScroller(context);

        tapeRect = new RectF();
        valueBoxRect = new RectF();

        leftEdgeEffect = new EdgeEffect(context);
        rightEdgeEffect = new EdgeEffect(context);

        float baseTextSize;

        float density = context.getResources().getDisplayMetrics().density;

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.TapeView);

        // Attributes are read by their index in the TapeView styleable
        baseTextSize = ta.getDimension(0, 15 * density);


        minValue = ta.getInt(6, 0);
        maxValue = ta.getInt(5, 100000);

        // Not range-checked until it is clamped below, once minValue and maxValue are also known.
        value = ta.getFloat(8, 0f);

        increment = ta.getFloat(4, 1);
        divisions = ta.getInt(3, 10);

        pixelsPerStep = ta.getDimension(7, 20 * density);

        String style = ta.getString(2);
        int fontStyle = ta.getInt(1, 0);

        ta.recycle();

        value = Util.Between(value, minValue, maxValue);

        // Needs divisions, already read above, because it derives valueStep; the maxScroll it sets
        // uses an empty tapeRect and is redone in onMeasure.
        setIncrement(increment);

        // The setters below recompute it, and maxScroll, whenever the steps or minimum change.
        maxPosition = valueToPosition(maxValue);

        formatter = new ValueFormatter();

        tickPaint = new Paint();
        tickPaint.setColor(Color.BLACK);
        tickPaint.setAlpha(175);
        tickPaint.setStrokeWidth(2 * density);
        tickPaint.setAntiAlias(true);

        minorTickPaint = new Paint();
        minorTickPaint.setColor(Color.BLACK);
        minorTickPaint.setAlpha(175);
        minorTickPaint.setStrokeWidth(1.5f * density);
        minorTickPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setAlpha(175);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.create(style, fontStyle));
        labelPaint.setTextSize(baseTextSize);
        labelPaint.setAntiAlias(true);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.RED);
        indicatorPaint.setStrokeWidth(1.5f * density);
        indicatorPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(0xFF333333);
        borderPaint.setStrokeWidth(2.5f * density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFFFFFFFF);
        backgroundPaint.setAlpha(100);
        backgroundPaint.setStyle(Paint.Style.FILL);

        valuePaint = new Paint();
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTypeface(Typeface.create(style, fontStyle));
        valuePaint.setTextSize(baseTextSize);
        valuePaint.setAntiAlias(true);

        // Width of one digit, used in onDraw to size the value box to the number of characters
        // shown.
        digitWidth = labelPaint.measureText("8");

        boxPadding = 8 * density;

        // The gesture detector is not created when the view is shown in the layout editor.
        if (!isInEditMode()) {
            gestureDetector = new GestureDetector(context, new TapeGestureListener());
            gestureDetector.setIsLongpressEnabled(false);
        }
    }

    /**
     * The pixel under the tape's centre in tape coordinates, divided by the step width and passed
     * to Util.Round with zero decimals; with 20 px steps, a centre of 200 and an offset of 800
     * this is 1000 / 20 = 50.
     */
    private long getCurrentPosition() {
        return pixelToPosition(tapeRect.centerX() + scrollOffset);
    }

    private float getCurrentValue() {
        return positionToValue(getCurrentPosition());
    }

    private void animateToPosition(final long position) {
        float fromX = scrollOffset;
        // The scrollOffset terms cancel out, so the target is position * pixelsPerStep - centreX,
        // the same offset scrollToPosition sets when it does not animate.
        float toX = position * pixelsPerStep - (tapeRect.centerX() + scrollOffset) + scrollOffset;

        // The duration of the recalibrate animation depends on the travelled distance
        int duration = Math.min((int) (Math.abs(toX - fromX) / pixelsPerStep * 20) + 200, 1000);

        // The animator is kept in a field so that a new touch can cancel it in onTouchEvent.
        animator = ValueAnimator.ofFloat(fromX, toX);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * At most one glow is drawn per frame, and the left one takes precedence while it is still
     * running.
     */
    private void drawEdgeEffects(Canvas canvas) {
        // Edge effects
        if (!leftEdgeEffect.isFinished()) {
            final int restoreCount = canvas.save();

            canvas.translate(tapeRect.left, tapeRect.bottom);
            // EdgeEffect draws along the top edge, so it is turned a quarter to face inward from
            // the left, with the tape height as its width, from the bottom up.
            canvas.rotate(-90, 0, 0);
            leftEdgeEffect.setSize((int) tapeRect.height(), (int) tapeRect.width());
            leftEdgeEffect.draw(canvas);

            canvas.restoreToCount(restoreCount);
        } else if (!rightEdgeEffect.isFinished()) {
            final int restoreCount = canvas.save();

            // Turned the other way, it runs from the top down along the right edge.
            canvas.translate(tapeRect.right, tapeRect.top);
            canvas.rotate(90, 0, 0);
            rightEdgeEffect.setSize((int) tapeRect.height(), (int) tapeRect.width());
            rightEdgeEffect.draw(canvas);

            canvas.restoreToCount(restoreCount);
        }
    }

    private long pixelToPosition(float pixel) {
        return (long) Util.Round(pixel / pixelsPerStep, 0);
    }

    /**
     * Inverse of positionToValue: with minValue 0 and a step of 0.1, a value of 72.5 maps to
     * position 725.
     */
    private long valueToPosition(float value) {
        return (long) Util.Round((value - minValue) / valueStep, 0);
    }

    private float positionToValue(long position) {
        // Before layout, the stored value is returned rather than one derived from an unmeasured
        // tape.
        if (getWidth() == 0) {
            return this.value;
        }

        // Rounding to three decimals removes float drift such as 725 * 0.1 landing just off 72.5,
        // so the comparison in onDraw does not report a change that is not real.
        return Util.Round(position * valueStep + minValue, 3);
    }

    private void scrollToValue(float value, boolean animate) {
        scrollToPosition(valueToPosition(value), animate);
    }

    private void scrollToPosition(long position, boolean animate) {
        // Out-of-range targets, including a value set beyond maxValue, stop at the nearest end of
        // the tape.
        position = Util.Between(position, 0L, maxPosition);

        if (animate) {
            animateToPosition(position);
        } else {
            scrollOffset = position * pixelsPerStep - tapeRect.centerX();
            invalidate();
        }
    }

    private void snapToCurrentPosition() {
        animateToPosition(getCurrentPosition());
    }

    public float getValue() {
        return value;
    }

    public ValueFormatter getValueFormatter() {
        return this.formatter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0) {
            return;
        }

        // First tick at or left of the view's left edge, clamped so that no tick before position 0
        // is drawn; with 20 px steps and an offset of -200, floor(-10) becomes 0 and startX
        // becomes 200.
        long basisPosition = (long) Math.floor(scrollOffset / pixelsPerStep);
        basisPosition = Util.Between(basisPosition, 0L, maxPosition);
        float startX = basisPosition * pixelsPerStep - scrollOffset;

        // The stored value is derived from the drawn tape, so the listener fires from drawing on
        // every frame in which the centred position changes, during drags, flings and snap
        // animations alike.
        float currentValue = getCurrentValue();
        if (currentValue != value) {
            value = currentValue;

            if (listener != null) {
                listener.onValueChanged(this, getValue());
            }
        }

        String valueText = formatter.formatDisplayValue(value);
        int digits = valueText.length();

        // The box width follows the text's character count, each character counted as one digit,
        // plus padding on both sides; its top and bottom come from onMeasure.
        valueBoxRect.left = tapeRect.centerX() - (digits * digitWidth) / 2 - boxPadding;
        valueBoxRect.right = tapeRect.centerX() + (digits * digitWidth) / 2 + boxPadding;

        // Ticks are drawn until the loop passes the last position or moves beyond the right edge
        // by the width of the value box.
        for (float x = startX; x < tapeRect.right + valueBoxRect.width() && basisPosition <= maxPosition; x += pixelsPerStep, basisPosition++) {
            float h;
            Paint p;

            // Each tick whose position is a multiple of divisions is a major tick and carries a
            // label, clipped to the side of the box it lies on so that labels never paint under
            // the value box.
            if (basisPosition % divisions == 0) {
                h = majorTickLength;
                p = tickPaint;

                canvas.save();
                if (x < tapeRect.centerX()) {
                    canvas.clipRect(tapeRect.left, tapeRect.top, valueBoxRect.left, tapeRect.bottom);
                } else {
                    canvas.clipRect(valueBoxRect.right, tapeRect.top, tapeRect.right, tapeRect.bottom);
                }
                canvas.drawText(formatter.formatTapeValue(positionToValue(basisPosition)), x, textBaseline, labelPaint);
                canvas.restore();
            } else {
                // A medium tick halfway between major ones; with 10 divisions this is every 5th
                // position, but with an odd count such as 5, position % 2.5 is zero only at
                // multiples of 5, which are already major, so no medium ticks appear.
                if (basisPosition % (divisions / 2f) == 0) {
                    h = mediumTickLength;
                    p = minorTickPaint;
                } else {
                    h = minorTickLength;
                    p = minorTickPaint;
                }
            }

            // Each tick is drawn twice, hanging from the top edge and rising from the bottom edge,
            // with the same length.
            canvas.drawLine(x, tapeRect.top, x, tapeRect.top + h, p);
            canvas.drawLine(x, tapeRect.bottom - h, x, tapeRect.bottom, p);
        }

        // The red indicator is split so that it stops at the box instead of crossing the value
        // text.
        canvas.drawLine(tapeRect.centerX(), tapeRect.top, tapeRect.centerX(), valueBoxRect.top, indicatorPaint);
        canvas.drawLine(tapeRect.centerX(), valueBoxRect.bottom, tapeRect.centerX(), tapeRect.bottom, indicatorPaint);

        canvas.drawRect(valueBoxRect, backgroundPaint);
        canvas.drawRoundRect(valueBoxRect, 2, 2, borderPaint);
        canvas.drawText(valueText, valueBoxRect.centerX(), textBaseline, valuePaint);

        drawEdgeEffects(canvas);

        // Keeps requesting frames while a glow is still animating.
        if (!leftEdgeEffect.isFinished() || !rightEdgeEffect.isFinished()) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int minimumHeight = (int) (80 * getContext().getResources().getDisplayMetrics().density);
        // The height is at least 80 dp whatever the measure spec allows.
        int height = Math.max(MeasureSpec.getSize(heightMeasureSpec), minimumHeight);

        float density = getContext().getResources().getDisplayMetrics().density;

        tapeRect.set(0, getPaddingTop(), width, height - getPaddingBottom());

        // Ascent is negative, so each major tick ends short of the vertical centre, by the descent
        // plus half the ascent, which leaves room for the label between the top and bottom ticks.
        majorTickLength = tapeRect.height() / 2 - labelPaint.descent() + labelPaint.ascent() / 2;
        mediumTickLength = majorTickLength * 0.8f;
        minorTickLength = majorTickLength * 0.5f;

        // Shifts the baseline by half of ascent plus descent so that the text is centred
        // vertically on the tape.
        textBaseline = tapeRect.centerY() - labelPaint.ascent() / 2 - labelPaint.descent() / 2;

        // Only the top and bottom of this rectangle last, placed at the ends of the major ticks;
        // onDraw resets the left and right edges on every frame.
        valueBoxRect.set(tapeRect.centerX() - 30 * density, tapeRect.top + majorTickLength, tapeRect
                .centerX() + 30 * density, tapeRect.bottom - majorTickLength);

        minScroll = -tapeRect.centerX();
        maxScroll = maxPosition * pixelsPerStep - tapeRect.centerX();

        // Every measure pass re-centres the stored value, because the offset for a position
        // depends on the new centreX.
        scrollToValue(value, false);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) // Safety-net in case we don't save anything
        {
            Bundle rBundle = (Bundle) state;
            // Only the value is restored here; the tape moves to it when onMeasure next calls
            // scrollToValue.
            this.value = rBundle.getFloat("CurrentValue");
            state = rBundle.getParcelable("InstanceState");

            if (listener != null) {
                listener.onValueChanged(this, getValue());
            }
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The keys used here must match the ones read back in onRestoreInstanceState.
        Parcelable superState = super.onSaveInstanceState();
        Bundle wBundle = new Bundle();
        wBundle.putParcelable("InstanceState", superState);
        wBundle.putFloat("CurrentValue", value);

        return wBundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If a touch event happens while we're flinging, stop it
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }

        // Stop the recalibrate animation if the user touches the tape
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // A fling, or the UP of a single tap, is consumed by the detector, so the manual drag
        // handling below is skipped for it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float x = event.getX(pointerIndex);

                // Calculate the distance moved
                final float dx = x - lastTouchX;

                // Move the scrollOffset as determined by the distance traveled
                scrollOffset -= dx;

                // Dragging past an end only shows a glow, with a pull strength equal to the move
                // as a fraction of the tape width; the offset itself is then clamped to the
                // limits.
                if (scrollOffset < minScroll) {
                    float over = Math.abs(dx) / tapeRect.width();
                    leftEdgeEffect.onPull(over);
                } else if (scrollOffset > maxScroll) {
                    float over = Math.abs(dx) / tapeRect.width();
                    rightEdgeEffect.onPull(over);
                }

                scrollOffset = Util.Between(scrollOffset, minScroll, maxScroll);

                lastTouchX = x;

                break;
            }

            case MotionEvent.ACTION_UP:
                activePointerId = -1;

                // If the scroller is not running, we're not flinging
                if (scroller.isFinished()) {
                    leftEdgeEffect.onRelease();
                    rightEdgeEffect.onRelease();
                    snapToCurrentPosition();
                }
                break;

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                snapToCurrentPosition();
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Reads which pointer went up from the action bits; if it was the one being
                // tracked, the other of the first two pointers takes over, and lastTouchX is reset
                // so the tape does not jump.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = event.getX(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        // Each handled event redraws, and it is the redraw that updates the value from the new
        // offset.
        invalidate();

        return true;
    }

    /**
     * Like setIncrement and setMinValue, this recomputes the step and the limits but leaves
     * scrollOffset as it is, so until the next onMeasure the same offset may map to a different
     * value.
     */
    public void setDivisions(int divisions) {
        this.divisions = divisions;

        valueStep = increment / divisions;
        updateMaxPosition();
    }

    public void setIncrement(float increment) {
        this.increment = increment;

        valueStep = increment / divisions;
        updateMaxPosition();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        updateMaxPosition();
    }

    /**
     * For example, with minValue 0, maxValue 100, a step of 0.1 and 20 px per step, maxPosition is
     * 1000 and maxScroll is 20000 - centreX.
     */
    private void updateMaxPosition() {
        maxPosition = valueToPosition(maxValue);
        maxScroll = maxPosition * pixelsPerStep - tapeRect.centerX();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The value is stored as given and is not clamped; the scroll clamps the position, and the
     * next onDraw replaces the stored value with the centred one, so setValue(150) with a maximum
     * of 100 ends with 100 and a listener call.
     */
    public void setValue(float value, boolean animate) {
        this.value = value;
        scrollToValue(value, animate);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public static interface OnValueChangedListener {
        public void onValueChanged(View view, float newValue);
    }

    /**
     * The box shows one decimal, so 72.5 reads as "72.5", while tape labels are cast to int, so
     * 72.9 reads as "72"; String.format uses the default locale, so the decimal separator can
     * differ between locales.
     */
    public static class ValueFormatter {
        private String displayFormat = "%.1f";
        private String tapeFormat = "%d";

        public String formatDisplayValue(float value) {
            return String.format(displayFormat, value);
        }

        public String formatTapeValue(float value) {
            return String.format(tapeFormat, (int) value);
        }
    }

    public static interface OnChartScrollerListener {
        public void onTodayVisibilityChange(boolean todayVisible);
    }

    private class TapeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // The gesture detector takes the UP that ends a fling, so the glows of a pull are
            // released here.
            leftEdgeEffect.onRelease();
            rightEdgeEffect.onRelease();
            FlingRunnable r = new FlingRunnable();
            // The velocity is negated because a finger moving right lowers scrollOffset.
            r.fling((int) velocityX);

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap left or right of the value box steps one position toward that side, for
            // example from position 50 to 49 or 51; a tap on the box re-centres the tape and
            // counts as a click.
            if (e.getX() < valueBoxRect.left) {
                scrollToPosition(getCurrentPosition() - 1, true);
            } else if (e.getX() > valueBoxRect.right) {
                scrollToPosition(getCurrentPosition() + 1, true);
            } else {
                snapToCurrentPosition();
                performClick();
            }
            return true;
        }
    }

    /**
     * Runs the fling one frame at a time by posting itself until the scroller finishes, copying
     * the scroller's x into scrollOffset on each frame.
     */
    class FlingRunnable implements Runnable {
        void fling(int velocityX) {
            scroller.fling((int) scrollOffset, 0, -velocityX, 0, (int) minScroll, (int) maxScroll, 0, 10);
            post(this);
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                // A fling that ends at either limit turns its remaining velocity into a glow, but
                // only while no glow is already running on that side.
                if (scroller.getCurrX() <= minScroll && leftEdgeEffect.isFinished()) {
                    leftEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
                } else if (scroller.getCurrX() >= maxScroll && rightEdgeEffect.isFinished()) {
                    rightEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
                }
                // Every fling ends by snapping to the nearest position, as a drag release does.
                snapToCurrentPosition();
                return; // scrolling is finished
            }

            boolean more = scroller.computeScrollOffset();
            scrollOffset = scroller.getCurrX();

            if (more) {
                post(this);
                postInvalidate();
            }
        }
    }
}
