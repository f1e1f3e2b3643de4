/*
 * Turns drags, flings, pinches, double taps and button calls into two numbers that place a
 * day-based chart: leftOffset, the pixel distance from startDate's x to the left edge, and
 * horizontalStep, the pixels per day. Dragging, flinging and scrollTo change leftOffset. Pinching
 * and stepped zoom animations change horizontalStep and shift leftOffset so that a chosen screen x
 * keeps showing the same day. Subclasses draw from these fields, set startDate through
 * setStartDate and hear of zoom changes through onZoomChanged. onDraw tells the listener whether
 * today is on screen, and the offset and step survive configuration changes inside a saved-state
 * Bundle.
 */
package net.cachapa.libra.view.chartview;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;
import android.widget.Toast;

import net.cachapa.libra.R;
import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.Util;

public class ChartScroller extends View {
	/**
	 * Display names for the zoom levels, index-matched to zoomLevels; the toast shows the matching
	 * name when a stepped zoom picks a level.
	 */
	private static final int[] zoomLevelNames = new int[] { R.string.one_week, R.string.two_weeks,
			R.string.one_month, R.string.two_months, R.string.three_months, R.string.six_months,
			R.string.one_year, R.string.two_years, R.string.three_years, R.string.four_years };
	/**
	 * Days visible across the view width at each level. zoom(int, float) turns level i into a step
	 * of viewWidth / zoomLevels[i]; for example, 1080 px wide at level 2 gives 27 px per day.
	 */
	private static final int[] zoomLevels = { 9, 17, 40, 70, 110, 210, 420, 820, 1240, 1700 };
	private static final float MAX_ZOOM = 500;
	/**
	 * Lower bound for horizontalStep, recomputed on each measure so that the widest level fits the
	 * shorter side; it is 0 until the first onMeasure.
	 */
	private float MIN_ZOOM;

	private static final int ZOOM_ANIMATION_LENGTH = 500;
	private static final int SCROLL_TO_ANIMATION_LENGTH = 1000;
	private static final int OVERVIEW_ANIMATION_LENGTH = 1000;

	protected float leftOffset = 0;
	/**
	 * Pixels per day; day d appears on screen at x = d * horizontalStep - leftOffset.
	 */
	protected float horizontalStep = 100;

	protected LDate startDate;
	protected int startDayOfWeek;
	/**
	 * Days from startDate to the day setStartDate ran; it stays 0 until then.
	 */
	private long daysToToday;

	// State keys
	private static final String KEY_INSTANCE_STATE = "InstanceState";
	private static final String KEY_LEFT_OFFSET = "LeftOffset";
	private static final String KEY_HORIZONTAL_STEP = "HorizontalStep";

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private Scroller scroller;
	private Toast zoomToast;
	ValueAnimator zoomAnimator;
	/**
	 * Level last chosen by a stepped zoom; pinch zooming does not change it.
	 */
	int zoomLevel;
	private boolean overviewMode = false;

	// The size of the view that this chart occupies
	protected int viewWidth;
	protected int viewHeight;

	// Touch pointer
	private static final int INVALID_POINTER_ID = -1;
	float lastTouchX;
	int activePointerId;

	private OnChartScrollerListener chartScrollerListener;

	@SuppressLint("ShowToast")
	public ChartScroller(Context context, AttributeSet attrs) {
		super(context, attrs);

		scroller = new Scroller(context);
		if (!isInEditMode()) {
			gestureDetector = new GestureDetector(context, new ChartGestureDetector());
			gestureDetector.setIsLongpressEnabled(false);
		}
		scaleDetector = new ScaleGestureDetector(context, new ChartScaleListener());

		// One toast is created up front and reused, so rapid zoom steps replace its text instead
		// of stacking messages.
		zoomToast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
		zoomToast.setGravity(Gravity.TOP, 0, 100);

		startDate = new LDate();
	}

	/**
	 * Wraps the superclass state in a Bundle together with the offset and step;
	 * onRestoreInstanceState unwraps the same keys.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		Bundle state = new Bundle();
		state.putParcelable(KEY_INSTANCE_STATE, superState);
		state.putFloat(KEY_LEFT_OFFSET, leftOffset);
		state.putFloat(KEY_HORIZONTAL_STEP, horizontalStep);

		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;

			leftOffset = bundle.getFloat(KEY_LEFT_OFFSET);
			horizontalStep = bundle.getFloat(KEY_HORIZONTAL_STEP);
			// The unwrapped superclass state is what gets passed on, since View would reject the
			// Bundle itself.
			state = bundle.getParcelable(KEY_INSTANCE_STATE);
		}

		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// For example, a 1080x1920 view gives 1080 / 1700 ≈ 0.64 px per day.
		MIN_ZOOM = (float) Math.min(viewWidth, viewHeight) / zoomLevels[zoomLevels.length - 1];

		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * Animates horizontalStep to the target over 500 ms with deceleration, routing each frame
	 * through setHorizontalStep so that centerOffset stays on the same day.
	 */
	private void zoom(float toHorizontalStep, final float centerOffset) {
		// Smooth zoom animation
		zoomAnimator = ValueAnimator.ofFloat(horizontalStep, toHorizontalStep);
		zoomAnimator.setDuration(ZOOM_ANIMATION_LENGTH);
		zoomAnimator.setInterpolator(new DecelerateInterpolator());
		zoomAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHorizontalStep((Float) animation.getAnimatedValue(), centerOffset);
			}
		});
		zoomAnimator.start();
	}

	private void zoom(int level, float centerOffset) {
		zoomToast.setText(zoomLevelNames[level]);
		zoomToast.show();
		zoomLevel = level;
		zoom((float) viewWidth / zoomLevels[level], centerOffset);
	}

	/**
	 * When idle, it scans from the widest level down and takes the first level whose step exceeds
	 * the current one, which is the nearest finer level: at 840 px and 20 px per day, 840/40 = 21
	 * is the first above 20, so level 2. During an animation it cancels the animation and goes one
	 * level finer than the target. Nothing happens at level 0 or when no level is finer.
	 */
	public void zoomIn(float centerOffset) {
		if (zoomAnimator == null || !zoomAnimator.isStarted()) {
			for (int i = zoomLevels.length - 1; i >= 0; i--) {
				if ((float) viewWidth / zoomLevels[i] > horizontalStep) {
					zoom(i, centerOffset);
					return;
				}
			}
		} else if (zoomLevel > 0) {
			zoomAnimator.cancel();
			zoom(zoomLevel - 1, centerOffset);
		}
	}

	public void zoomIn() {
		zoomIn(viewWidth / 2);
	}

	/**
	 * Mirrors zoomIn, always around the view's middle. When idle it takes the first level whose
	 * step is below the current one (840 px at 20 px per day gives level 3, 12 px per day). During
	 * an animation it goes one level coarser than the target, stopping at the last level.
	 */
	public void zoomOut() {
		if (zoomAnimator == null || !zoomAnimator.isStarted()) {
			for (int i = 0; i < zoomLevels.length; i++) {
				if ((float) viewWidth / zoomLevels[i] < horizontalStep) {
					zoom(i, viewWidth / 2);
					return;
				}
			}
		} else if (zoomLevel < zoomLevels.length - 1) {
			zoomAnimator.cancel();
			zoom(zoomLevel + 1, viewWidth / 2);
		}
	}

	/**
	 * Hook run after setHorizontalStep or an unclamped pinch step changes the zoom; the base does
	 * nothing.
	 */
	protected void onZoomChanged() {
		// To be implemented by subclasses
	}

	public void setChartScrollerListener(OnChartScrollerListener chartScrollerListener) {
		this.chartScrollerListener = chartScrollerListener;
	}

	/**
	 * Animates leftOffset over one second so the day lands at the view's middle: at 20 px per day,
	 * 30 days after startDate and 800 px wide, pos is 600 and leftOffset ends at 600 - 400 = 200.
	 */
	public void scrollTo(LDate date) {
		float pos = startDate.differenceInDays(date) * horizontalStep;
		final float distance = leftOffset + viewWidth / 2 - pos;

		ValueAnimator animator = ValueAnimator.ofFloat(leftOffset, leftOffset - distance);
		animator.setDuration(SCROLL_TO_ANIMATION_LENGTH);
		animator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				leftOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/**
	 * Clamps the step into [MIN_ZOOM, MAX_ZOOM], then rescales leftOffset so the day under screen
	 * x centerOffset stays put. For example, with offset 1000, centre 400 and step going from 10
	 * to 20, day 140 stays at x 400 as the offset becomes 2400.
	 */
	public void setHorizontalStep(float horizontalStep, float centerOffset) {
		horizontalStep = Util.Between(horizontalStep, MIN_ZOOM, MAX_ZOOM);
		float zoomRatio = horizontalStep / this.horizontalStep;

		this.horizontalStep = horizontalStep;
		leftOffset = (leftOffset + centerOffset) * zoomRatio - centerOffset;
		onZoomChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Cancel fling animation
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}

		// Both detectors see the event before the drag tracking below, so isInProgress reflects
		// this event.
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		
		// Track the active pointer to scroll the chart
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				lastTouchX = ev.getX();

				// Save the ID of this pointer
				activePointerId = ev.getPointerId(0);
				break;
			}
			case MotionEvent.ACTION_UP: {
				activePointerId = INVALID_POINTER_ID;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Keep track of finger movements
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(pointerIndex);

				// During a pinch the scale listener moves leftOffset itself, so the drag delta is
				// skipped there. lastTouchX still updates, so the drag resumes without a jump.
				if (!scaleDetector.isInProgress()) {
					// Subtracting the finger's movement makes the content follow the finger:
					// moving right 30 px lowers leftOffset by 30.
					leftOffset -= (x - lastTouchX);
				}

				lastTouchX = x;
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				activePointerId = INVALID_POINTER_ID;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					lastTouchX = ev.getX(newPointerIndex);
					activePointerId = ev.getPointerId(newPointerIndex);
				}
				break;
			}
		}

		// Redraws after every event and returns true so the rest of the gesture keeps arriving.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// If chart view is scrolled set visibility of "Today" button accordingly
		if (chartScrollerListener != null) {
			// Today counts as visible only when its x lies strictly between the view's left and
			// right edges.
			float todayX = daysToToday * horizontalStep;
			chartScrollerListener.onTodayVisibilityChange(leftOffset < todayX && leftOffset + viewWidth > todayX);
		}
	}

	/**
	 * Runs Scroller.fling from x 0 and adds each frame's change in x to leftOffset, reposting
	 * itself until the scroller finishes or a new touch forces it to finish.
	 */
	class ChartFlinger implements Runnable {
		private int lastX = 0;
		
		void start(int velocityX) {
			scroller.fling(0, 0, velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 10);
			post(this);
		}

		@Override
		public void run() {
			if (!scroller.isFinished()) {
				boolean more = scroller.computeScrollOffset();
				int x = scroller.getCurrX();
				// The sign is reversed so that a rightward fling (positive velocity) lowers
				// leftOffset, matching the drag direction.
				int diff = lastX - x;
				if (diff != 0) {
					leftOffset += diff;
					lastX = x;
				}
				if (more) {
					post(this);
					postInvalidate();
				}
			}
		}
	}

	private class ChartGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Each fling starts a fresh flinger whose lastX begins at 0, matching the fling's
			// start position.
			new ChartFlinger().start((int) velocityX);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			zoomIn(e.getX());
			return true;
		}
	}

	private class ChartScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Focus x at the last applied scale step, so the offset can track the focus as the fingers
		 * move.
		 */
		float previousFocusX;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			previousFocusX = detector.getFocusX();
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Check to see if the pointer is scrolling instead of performing a pinch-zoom
			if (Math.abs(detector.getCurrentSpan()) < 10) {
				// Spans under 10 px are treated as scrolling. Returning false leaves the event
				// unconsumed, so the detector keeps measuring from the last handled span.
				return false;
			}

			// Adjust horizontal step based on how much the fingers are zooming
			float zoomRatio = Math.abs(detector.getCurrentSpan() / detector.getPreviousSpan());
			// For example, fingers going from 200 to 300 px apart give a ratio of 1.5.
			horizontalStep *= zoomRatio;

			// Properly handle limit zooming in and out
			if (horizontalStep < MIN_ZOOM) {
				horizontalStep = MIN_ZOOM;
			} else if (horizontalStep > MAX_ZOOM) {
				horizontalStep = MAX_ZOOM;
			} else {
				// Follow the pointer horizontally
				leftOffset = (leftOffset + previousFocusX) * zoomRatio - detector.getFocusX();
				previousFocusX = detector.getFocusX();
				onZoomChanged();
			}

			return true;
		}
	}

	public interface OnChartScrollerListener {
		void onTodayVisibilityChange(boolean visible);
	}

	/**
	 * Animates the overview ratio from 1 to 0 when entering overview and from 0 to 1 when leaving,
	 * redrawing each frame. This needs the view to be a Chart. The flag flips as soon as the
	 * animation starts.
	 */
	public void toggleOverview() {
		ValueAnimator animator;
		if (overviewMode) {
			animator = ValueAnimator.ofFloat(0, 1);
		} else {
			animator = ValueAnimator.ofFloat(1, 0);
		}
		animator.setDuration(OVERVIEW_ANIMATION_LENGTH);
		animator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				((Chart) ChartScroller.this).setOverviewRatio((Float) animation.getAnimatedValue());
				invalidate();
			}
		});
		animator.start();
		overviewMode = !overviewMode;
	}

	/**
	 * Recomputes daysToToday and startDayOfWeek from the new date, so every change of start date
	 * must go through here.
	 */
	protected void setStartDate(LDate startDate) {
		this.startDate = startDate;
		daysToToday = this.startDate.differenceInDays(new LDate());
		startDayOfWeek = this.startDate.getDayOfWeek();
	}
}
