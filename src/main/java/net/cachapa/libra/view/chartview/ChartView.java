/*
 * Hosts the inflated chart layout and wires its today and zoom buttons to the ChartScroller. The
 * scroller reports back through onTodayVisibilityChange, so the today button shows only while
 * today is off screen. saveState and loadState store and read position and zoom through
 * PrefsManager, and exportChart renders the chart at any size onto a white bitmap.
 */
package net.cachapa.libra.view.chartview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import net.cachapa.libra.R;
import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.PrefsManager;

public class ChartView extends FrameLayout implements View.OnClickListener, ChartScroller.OnChartScrollerListener {
	private ChartScroller chartScroller;
	private LDate today;
	private Button todayButton;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Once the children exist, the scroller is looked up again and registered as the listener.
		chartScroller = (ChartScroller) findViewById(R.id.chartScroller);
		chartScroller.setChartScrollerListener(this);

		today = new LDate();
		todayButton = (Button) findViewById(R.id.todayButton);
		// The button shows today's day of the month; today is fixed when the view is inflated.
		todayButton.setText(String.valueOf(today.getDay()));

		// Hide zoom buttons if preference is turned off
		if (!PrefsManager.getInstance(getContext()).showZoomButtons) {
			findViewById(R.id.zoomInButton).setVisibility(View.GONE);
			findViewById(R.id.zoomOutButton).setVisibility(View.GONE);
		}

		findViewById(R.id.todayButton).setOnClickListener(this);
		findViewById(R.id.zoomInButton).setOnClickListener(this);
		findViewById(R.id.zoomOutButton).setOnClickListener(this);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_chart, this);

		chartScroller = (ChartScroller) findViewById(R.id.chartScroller);
	}

	/**
	 * Rereads the preference on every visibility change, so a change made elsewhere applies the
	 * next time the chart is shown.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Show or hide the zoom buttons according to the preference
		findViewById(R.id.zoomButtons).setVisibility(
				PrefsManager.getInstance(getContext()).showZoomButtons ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.todayButton:
				chartScroller.scrollTo(today);
				break;
			case R.id.zoomInButton:
				chartScroller.zoomIn();
				break;
			case R.id.zoomOutButton:
				chartScroller.zoomOut();
				break;
		}
	}

	@Override
	public void onTodayVisibilityChange(boolean visible) {
		// Inverse of the reported state: hidden while today is on screen.
		todayButton.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	public void toggleOverview() {
		chartScroller.toggleOverview();
	}

	public void saveState() {
		PrefsManager prefs = PrefsManager.getInstance(getContext());
		// Saves the raw pixel offset and step, so a restore returns to the same pixels rather than
		// the same date.
		prefs.updateValue("chartPositionPreference", chartScroller.leftOffset);
		prefs.updateValue("chartZoomPreference", chartScroller.horizontalStep);
	}

	public void loadState() {
		PrefsManager prefs = PrefsManager.getInstance(getContext());
		// Assigns the fields directly, skipping setHorizontalStep's clamping, onZoomChanged and a
		// redraw.
		chartScroller.leftOffset = prefs.chartPosition;
		chartScroller.horizontalStep = prefs.chartZoom;
	}

	@SuppressLint("WrongCall")
	public Bitmap exportChart(int width, int height) {

		// The bitmap takes the requested size. The white fill comes first because a new
		// ARGB_8888 bitmap starts fully transparent.
		Bitmap exportChart = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(exportChart);

		// Put a white background behind everything
		Paint bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(0xFFFFFFFF);
		canvas.drawRect(0, 0, width, height, bgPaint);

		// The chart is measured at the requested size for the export, then at its own again.
		chartScroller.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// onDraw runs directly against the bitmap canvas with the current leftOffset and
		// horizontalStep and the export size set by the measure above.
		chartScroller.onDraw(canvas);
		// Measuring again at getWidth and getHeight restores viewWidth, viewHeight and MIN_ZOOM
		// for on-screen drawing.
		chartScroller.measure(MeasureSpec.makeMeasureSpec(chartScroller.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(chartScroller.getHeight(), MeasureSpec.EXACTLY));

		return exportChart;
	}
}
