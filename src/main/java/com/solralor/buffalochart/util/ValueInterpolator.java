/*
 * Animates a float toward a target along a decelerating curve timed by the elapsed-realtime clock.
 * interpolate sets the start, end and duration, getCurrentValue reads the eased value at the
 * current moment, and isFinished reports whether the duration has passed.
 */
package com.solralor.buffalochart.util;

import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class ValueInterpolator {

	private long duration;
	private Interpolator interpolator;
	private float startValue;
	private float endValue;
	private long startTime;

	public ValueInterpolator() {
		interpolator = new DecelerateInterpolator();
	}

	public ValueInterpolator(float value) {
		this();
		this.endValue = value;
	}

	public float getCurrentValue() {
		long currentTime = SystemClock.elapsedRealtime();

		// Clamped to 1 so the result stays at endValue once the duration has elapsed.
		float relativeTime = Math.min((float) (currentTime - startTime)
				/ duration, 1.0f);
		return startValue
				+ interpolator.getInterpolation(relativeTime)
				* (endValue - startValue);
	}

	public void interpolate(float currentValue, float targetValue) {
		// A repeated target leaves the running animation untouched.
		if (targetValue == endValue) return;
		long delta = (long) Math.abs(targetValue - currentValue);
		// The duration is the value difference in ms, clamped to 200 to 600, so a jump of 350
		// lasts 350 ms and one of 50 lasts 200 ms.
		duration = Math.max(200, delta);
		duration = Math.min(duration, 600);
		long currentTime = SystemClock.elapsedRealtime();
		// Start a tenth of the way into the animation.
		startTime = currentTime - (long) (0.1f * duration);
		startValue = currentValue;
		endValue = targetValue;
	}

	public boolean isFinished() {
		long currentTime = SystemClock.elapsedRealtime();
		return currentTime > startTime + duration;
	}

}
