/*
 * Draws a bitmap at the bottom of the view, with 0 and 1 digits rising and fading above it. The
 * view measures to the bitmap plus an extra band on top, and onSizeChanged computes the rectangle
 * the digits move in, then rebuilds six digits with staggered start times. Each digit owns an
 * endlessly repeating animator: its updates move the digit up, fade it and redraw the view, and
 * each repeat picks a new digit and column. Attaching the view starts these animators and
 * detaching it cancels them.
 */
package com.solralor.common.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.solralor.common.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class BuffaloView extends View {
	
	/**
	 * Height in dp of the band above the bitmap that digits rise into; scaled to pixels in
	 * initialize.
	 */
	private static final int EXPAND_TOP = 25;
	
	private static final int ANIM_DURATION = 3000;
	
	private static final int NUMBER_SIZE = 10;
	
	private static final int NUMBER_COLOR = 0xFF00AA00;
	
	/**
	 * Left and right trims are fractions of the view width; for example width 200 gives a draw
	 * rect from x 10 to 196.
	 */
	private static final float CROP_LEFT_RATIO = 0.05f;
	
	private static final float CROP_RIGHT_RATIO = 0.02f;
	
	/**
	 * Digits start halfway up the bitmap rather than at its bottom edge.
	 */
	private static final float CROP_BOTTOM_RATIO = 0.5f;
	
	private static final int AMMOUNT_NUMBERS = 6;
	
	private Bitmap mBuffalo;
	
	private Random mRandom;
	
	private Paint mNumberPaint;
	
	private int mNumberWidth;
	
	private List<Number> mNumbers;
	
	private int mExpandTop;
	
	private Rect mDrawRect;
	
	public BuffaloView(Context context) {
		super(context);
		initialize();
	}
	
	public BuffaloView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public BuffaloView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	private void initialize() {
		// Density converts the dp constants; at density 2 the text is 20 px and the band 50 px.
		float scale = getContext().getResources().getDisplayMetrics().density;
		
		mBuffalo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_coding_buffalo);
		mNumbers = new LinkedList<Number>();
		mRandom = new Random(System.currentTimeMillis());
		mNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mNumberPaint.setTextSize(NUMBER_SIZE * scale);
		mNumberPaint.setColor(NUMBER_COLOR);
		// Width of one digit, kept free at the right so a digit never starts past the draw rect.
		mNumberWidth = (int) mNumberPaint.measureText("0");
		mExpandTop = (int) (EXPAND_TOP * scale);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs: a 100x60 bitmap at density 2 always measures 100x110.
		setMeasuredDimension(mBuffalo.getWidth(), mBuffalo.getHeight() + mExpandTop);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int left = (int) (w * CROP_LEFT_RATIO);
		int top = 0;
		int right = (int) (w - w * CROP_RIGHT_RATIO);
		// With h 110 and a bitmap 60 high, the bottom is 110 - 30 = 80.
		int bottom = (int) (h - mBuffalo.getHeight() * CROP_BOTTOM_RATIO);
		
		mDrawRect = new Rect(left, top, right, bottom);
		
		// Old animators are cancelled before the list is replaced, or they would keep running and
		// invalidating.
		for (Number number : mNumbers) {
			number.cancelAnimation();
		}
		
		mNumbers.clear();
		
		// Starts fall at 0, 500 … 2500 ms, spreading six digits over the 3000 ms cycle.
		int startDelay = 500;
		
		for (int i = 0; i < AMMOUNT_NUMBERS; i++) {
			mNumbers.add(new Number(startDelay * i));
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Animators cancelled on detach run again when the view is attached anew.
		for (Number number : mNumbers) {
			number.startAnimation();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The infinite animators would otherwise keep the detached view and its bitmap alive.
		for (Number number : mNumbers) {
			number.cancelAnimation();
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Digits are drawn first so the bitmap covers them.
		for (Number number : mNumbers) {
			number.draw(canvas);
		}
		
		canvas.drawBitmap(mBuffalo, 0, getHeight() - mBuffalo.getHeight(), null);
	}
	
	private class Number implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
		private int mX, mY;
		
		private int mAlpha = 255;
		
		private String mNumber;
		
		private ValueAnimator mAnimator;
		
		private Number(int startDelay) {
			// Reads mDrawRect, so digits can only be built after onSizeChanged has set it.
			mY = mDrawRect.bottom;
			
			randomize();
			
			mAnimator = ValueAnimator.ofFloat(0f, 1f);
			
			mAnimator.setStartDelay(startDelay);
			mAnimator.setDuration(ANIM_DURATION);
			mAnimator.setInterpolator(new DecelerateInterpolator());
			mAnimator.setRepeatMode(ValueAnimator.RESTART);
			mAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mAnimator.addUpdateListener(this);
			mAnimator.addListener(this);
			mAnimator.start();
		}
		
		private void draw(Canvas canvas) {
			mNumberPaint.setAlpha(mAlpha);
			
			canvas.drawText(mNumber, mX, mY, mNumberPaint);
		}
		
		public void cancelAnimation() {
			mAnimator.cancel();
		}
		
		public void startAnimation() {
			mAnimator.start();
		}
		
		private void randomize() {
			mNumber = String.valueOf(mRandom.nextInt(2));
			// nextInt needs a positive bound, so the draw rect must be wider than one digit.
			mX = mDrawRect.left + mRandom.nextInt(mDrawRect.width() - mNumberWidth);
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The fraction is already decelerated; at 0 the baseline sits at bottom, at 1 it sits
			// at top minus ascent, e.g. bottom 80, height 80, ascent -19 gives 80 - 61 = 19, so
			// the glyph top touches the rect top.
			mY = (int) (mDrawRect.bottom
			            - (mDrawRect.height() + mNumberPaint.ascent()) * animation.getAnimatedFraction());
			
			// Fades in step with the climb: fraction 0.5 gives alpha 127, fraction 1 gives 0.
			mAlpha = (int) (255 * (1.0f - animation.getAnimatedFraction()));
			
			invalidate();
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
			// Picks a new digit and column each cycle; the next update resets y and alpha.
			randomize();
		}
		
		@Override
		public void onAnimationStart(Animator animation) {
		}
	}
}
