/*
 * Robolectric tests of ChartView. They cover the app's chart fragments drawing stored values,
 * reading preferences and keeping zoom and scroll across restarts. They also check zoom and scroll
 * limits, y-range framing, nearest-point lookup, axis label steps and touch gestures. startChart
 * builds a fresh activity around a fragment and runs its main-thread work. bareChart lays out a
 * plain view for the chart-only tests. draw renders into a bitmap whose pixels the asserts read.
 * The host field holds the current activity, which both value inserts and preferences go through.
 * The calls list records callback order.
 */
package com.solralor.buffalochart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.MotionEvent;

import com.solralor.buffalochart.axis.VerticalAxis;
import com.solralor.buffalochart.base.DecoratorBase;
import com.solralor.buffalochart.base.HorizontalAxisBase;
import com.solralor.buffalochart.base.Series;
import com.solralor.buffalochart.chart.LineChart;
import com.solralor.buffalochart.util.Point;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cachapa.libra.R;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.fragment.BmiChartFragment;
import net.cachapa.libra.fragment.BodyMassChartFragment;
import net.cachapa.libra.fragment.WeightChartFragment;
import net.cachapa.libra.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics makes drawing produce real pixels; the fixed screen qualifiers keep pixel
 * positions the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ChartViewTest {
    /**
     * The chart's x values are epoch milliseconds, so spans here are written in DAY units.
     */
    private static final long DAY = DateUtils.DAY_IN_MILLIS;
    /** Tolerance for scroll positions near now: the wall clock runs on during a test. */
    private static final long MINUTE = DateUtils.MINUTE_IN_MILLIS;
    private ActivityController<Activity> host;
    /**
     * Filled by callback overrides in arrival order, for the tests that check order.
     */
    private final List<String> calls = new ArrayList<>();


    // --- the weight chart as the app shows it

    @Test
    public void weightChartDrawsTheStoredTrendAroundNow() {
        long now = System.currentTimeMillis();
        // Eleven daily values of 80, the last one at now.
        for (int day = 10; day >= 0; day--) {
            ValuesManager.getInstance(getActivityContext()).insert(new Value(now - day * DAY, 80f));
        }
        ChartView chart = startChart(new WeightChartFragment());

        // A new weight chart opens on a 30-day span, scrolled to now.
        assertEquals(30 * DAY, chart.getZoom(), 1f);
        assertEquals(now, chart.getScroll(), MINUTE);
        Bitmap bitmap = draw(chart);
        assertTrue(chart.getMinY() < 80 && chart.getMaxY() > 80);
        // The trend line, faded in, crosses the middle of a stored day at its weight.
        int pixel = bitmap.getPixel((int) chart.xToPx(now - 5 * DAY + DAY / 2), (int) chart.yToPx(80f));
        // The tolerance of 20 on red and the loose green bound allow for blending where the line
        // is sampled.
        assertEquals(0xD5, Color.red(pixel), 20);
        assertTrue(Color.green(pixel) < 40);
    }

    @Test
    public void chartFragmentsDrawTheirLinesAgainOnAViewMadeAgain() {
        long now = System.currentTimeMillis();
        for (int day = 10; day >= 0; day--) {
            // The same values serve all three fragments in the loop below.
            ValuesManager.getInstance(getActivityContext()).insert(new Value(now - day * DAY, 80f, 80f, 16f, 16f, null));
        }
        // commit writes at once, so the charts built next read a height of 2 m.
        PreferenceManager.getDefaultSharedPreferences(getActivityContext()).edit().putFloat(PrefsManager.HEIGHT, 2f).commit();
        for (Fragment fragment : new Fragment[] {new WeightChartFragment(), new BmiChartFragment(), new BodyMassChartFragment()}) {
            Bitmap first = draw(startChart(fragment));
            // Detached and attached, the fragment stays and builds a new chart view
            host.get().getFragmentManager().beginTransaction().detach(fragment).commitNow();
            host.get().getFragmentManager().beginTransaction().attach(fragment).commitNow();
            // Lets the rebuilt view load its data and finish animating before it is drawn.
            idle(2000);
            // sameAs compares every pixel, so the rebuilt view must draw exactly as the first one
            // did.
            assertTrue(fragment.getClass().getSimpleName(), first.sameAs(draw(host.get().findViewById(R.id.chartView))));
        }
    }

    @Test
    public void bmiChartDrawsNoLineWithoutAHeight() {
        long now = System.currentTimeMillis();
        for (int day = 10; day >= 0; day--) {
            ValuesManager.getInstance(getActivityContext()).insert(new Value(now - day * DAY, 80f));
        }
        // Not the weight itself; with 2 m, a BMI of 20
        ChartView bmi = startChart(new BmiChartFragment());
        // Sampled where a value of 80 would be, mid-day five days back.
        int pixel = draw(bmi).getPixel((int) bmi.xToPx(now - 5 * DAY + DAY / 2), (int) bmi.yToPx(80f));
        // With no height stored, that pixel must not be the line colour asserted below.
        assertNotEquals(0xFFE65100, pixel);
        PreferenceManager.getDefaultSharedPreferences(getActivityContext()).edit().putFloat(PrefsManager.HEIGHT, 2f).commit();
        // startChart builds a new activity, so this fragment reads the height just stored.
        bmi = startChart(new BmiChartFragment());
        pixel = draw(bmi).getPixel((int) bmi.xToPx(now - 5 * DAY + DAY / 2), (int) bmi.yToPx(20f));
        assertEquals(0xFFE65100, pixel);
    }

    @Test
    public void goalLineShowsOnlyWithItsPreference() {
        long now = System.currentTimeMillis();
        for (int day = 10; day >= 0; day--) {
            ValuesManager.getInstance(getActivityContext()).insert(new Value(now - day * DAY, 80f));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivityContext());
        prefs.edit().putFloat(PrefsManager.GOAL_WEIGHT, 80.4f).putBoolean(PrefsManager.SHOW_GOAL_LINE, false).commit();
        ChartView chart = startChart(new WeightChartFragment());
        Bitmap bitmap = draw(chart);
        // Sampled three quarters across, on the goal's y, while the goal line is off.
        int off = bitmap.getPixel(chart.getWidth() * 3 / 4, (int) chart.yToPx(80.4f));

        prefs.edit().putBoolean(PrefsManager.SHOW_GOAL_LINE, true).commit();
        chart = startChart(new WeightChartFragment());
        bitmap = draw(chart);
        int on = bitmap.getPixel(chart.getWidth() * 3 / 4, (int) chart.yToPx(80.4f));
        // The hex pixel is the failure message; a strongly blue pixel means the goal line was
        // drawn there.
        assertTrue(Integer.toHexString(on), Color.blue(on) - Color.red(on) > 100);
        assertTrue(Integer.toHexString(off), Color.blue(off) - Color.red(off) < 20);
    }

    @Test
    public void doubleTapTodayAndRestartKeepZoomAndScroll() {
        ChartView chart = startChart(new WeightChartFragment());
        long now = System.currentTimeMillis();

        // Two taps 100 ms apart make a double tap, which halves the 30-day zoom to 15 days.
        tap(chart, 300, 600, 0);
        tap(chart, 300, 600, 100);
        // Lets the zoom animation finish.
        idle(1000);
        assertEquals(15 * DAY, chart.getZoom(), 1f);

        chart.scrollTo(now - 100 * DAY, false);
        host.get().findViewById(R.id.todayButton).performClick();
        idle(1000);
        // Compared to the clock after the animation, since the button scrolls to the time it runs.
        assertEquals(System.currentTimeMillis(), chart.getScroll(), MINUTE);

        chart.scrollTo(now - 100 * DAY, false);
        // The next activity must bring back both the 15-day zoom and the scroll set just above.
        host.pause().stop().destroy();
        chart = startChart(new WeightChartFragment());
        assertEquals(15 * DAY, chart.getZoom(), 1f);
        assertEquals(now - 100 * DAY, chart.getScroll(), MINUTE);
    }

    // --- zoom and scroll rules

    @Test
    public void zoomStaysWithinLimitsAndKeepsTheAnchorInPlace() {
        ChartView chart = startChart(new WeightChartFragment());

        // The x value under pixel 100 before zooming.
        double anchored = chart.pxToX(100);
        chart.setZoom(chart.getZoom() / 3, 100);
        // Zooming in threefold about pixel 100 must leave the same x under that pixel.
        assertEquals(100f, chart.xToPx(anchored), 0.5f);
        // The visible x range equals the zoom span.
        assertEquals(chart.getZoom(), chart.getMaxX() - chart.getMinX(), 1000f);
        // pxToX and xToPx must undo each other.
        assertEquals(123f, chart.xToPx(chart.pxToX(123)), 0.01f);

        chart.setZoom(DAY, 0);
        // A one-day request is raised to the two-day minimum.
        assertEquals(2 * DAY, chart.getZoom(), 1f);
        chart.animateZoom(10000f * DAY, 0);
        idle(1000);
        // An animated zoom far past the limit stops at 2912 days.
        assertEquals(2912f * DAY, chart.getZoom(), 1e5f);

        chart.scrollTo(123456789L, false);
        // An unanimated scrollTo lands exactly on the given x.
        assertEquals(123456789L, chart.getScroll(), 0.5);
    }

    @Test
    public void axesChartsAndDecoratorsAreInitializedOnceAndToldEveryZoom() {
        // A bare chart, so only the parts set below receive calls.
        ChartView chart = bareChart();
        chart.setHorizontalAxis(new HorizontalAxisBase() {
            @Override public void draw(Canvas canvas) {}
            @Override public void initialize(ChartView view) { calls.add("axis init"); super.initialize(view); }
            @Override public void onZoomChanged(float zoom) { calls.add("axis " + zoom); }
        });
        chart.setVerticalAxis(new VerticalAxis() {
            @Override public void initialize(ChartView view) { calls.add("vertical init"); super.initialize(view); }
        });
        chart.addChart(new LineChart(series(new Point(0, 1)), Color.RED) {
            @Override public void initialize(ChartView view) { calls.add("chart init"); super.initialize(view); }
            @Override public void onZoomChanged(float zoom) { calls.add("chart " + zoom); }
        });
        chart.addDecorator(new Decorator(false, 0) {
            @Override public void initialize(ChartView view) { calls.add("decorator init"); super.initialize(view); }
            @Override public void onZoomChanged(float zoom) { calls.add("decorator " + zoom); }
        });

        // 5 days is 432,000,000 ms, which the float prints as 4.32E8. Each part logs its init as
        // it is set or added, in that order. Only the horizontal axis, the charts and the
        // decorators are told the new zoom; the vertical axis is not.
        chart.setZoom(5 * DAY, 0);
        assertEquals(Arrays.asList("axis init", "vertical init", "chart init", "decorator init",
                "axis 4.32E8", "chart 4.32E8", "decorator 4.32E8"), calls);
    }

    @Test
    public void yRangeFramesTheFramedChartsInViewAndFramedDecorators() {
        ChartView chart = bareChart();
        chart.setZoom(10 * DAY, 0);
        // Shows x from 95 to 105 days.
        chart.scrollTo(100 * DAY, false);
        // 70 to 80 across 90..110 days: 72.5 at the left edge (95 days), 77.5 at the right (105).
        chart.addChart(new LineChart(series(new Point(90 * DAY, 70), new Point(110 * DAY, 80)), Color.RED));
        // Drawn at 200 but not framed, so it must not widen the y range.
        LineChart unframed = new LineChart(series(new Point(100 * DAY, 200)), Color.BLUE);
        unframed.setIsFramed(false);
        chart.addChart(unframed);
        draw(chart);
        // The 72.5 to 77.5 in view has a span of 5; 10% of that on each side gives 72 to 78.
        assertEquals(72.0f, chart.getMinY(), 0.01f);
        assertEquals(78.0f, chart.getMaxY(), 0.01f);
        // The smallest y maps to the bottom edge.
        assertEquals(chart.getHeight(), chart.yToPx(72f), 0.5f);

        // A framed decorator at 65 stretches the range to 65 to 77.5, a span of 12.5. Adding 1.25
        // on each side gives 63.75 to 78.75.
        chart.addDecorator(new Decorator(true, 65));
        // Unframed, so its 10 leaves the range alone.
        chart.addDecorator(new Decorator(false, 10));
        draw(chart);
        assertEquals(63.75f, chart.getMinY(), 0.01f);
        assertEquals(78.75f, chart.getMaxY(), 0.01f);
    }

    @Test
    public void closestElementIsTheOneNearestThePixel() {
        ChartView chart = bareChart();
        chart.setZoom(10 * DAY, 0);
        chart.scrollTo(100 * DAY, false);
        LineChart line = new LineChart(series(new Point(96 * DAY, 1), new Point(98 * DAY, 1),
                new Point(101 * DAY, 1), new Point(104 * DAY, 1)), Color.RED);
        chart.addChart(line);
        draw(chart);
        // 98 days plus a third lies nearer to 98 than to 101.
        assertEquals(98 * DAY, line.getClosestElement((long) chart.xToPx(98 * DAY + DAY / 3)).getX());
        // 103 days lies one day from 104 and two from 101, so 104 wins.
        assertEquals(104 * DAY, line.getClosestElement((long) chart.xToPx(103 * DAY)).getX());
    }

    @Test
    public void verticalAxisLabelsFallOnMultiplesOfTheirStep() {
        ChartView chart = bareChart();
        List<Float> labels = new ArrayList<>();
        chart.setVerticalAxis(new VerticalAxis() {
            // Cleared on each foreground pass, so only the last drawing's labels remain.
            @Override public void drawForeground(Canvas canvas) { labels.clear(); super.drawForeground(canvas); }
            @Override protected String getLabel(float value) { labels.add(value); return super.getLabel(value); }
        });
        chart.setZoom(10 * DAY, 0);
        chart.scrollTo(100 * DAY, false);
        // Values from 72.3 to 172.3 make a span of about 100, which calls for a step above 1.
        chart.addChart(new LineChart(series(new Point(90 * DAY, 72.3f), new Point(110 * DAY, 172.3f)), Color.RED));
        draw(chart);
        // The step comes from the first two labels; the first label must then be a whole multiple
        // of it.
        float step = labels.get(1) - labels.get(0);
        assertTrue(labels.toString(), step > 1);
        assertEquals(labels.toString(), 0f, labels.get(0) % step, 0f);
    }

    // --- gestures

    @Test
    public void tapDoubleTapAndDragReachTheListenerAndTheScroll() {
        ChartView chart = bareChart();
        chart.setOnChartEventListener(new ChartView.OnChartEventListener() {
            @Override public void onChartClick(int x, int y) { calls.add("click " + x + "," + y); }
            @Override public void onChartDoubleClick(int x, int y) { calls.add("double " + x + "," + y); }
        });

        tap(chart, 10, 20, 0);
        // A lone tap is reported as a click only after the double-tap wait, which idle covers.
        idle(1000);
        tap(chart, 30, 40, 0);
        // Two taps 100 ms apart give one double click and no clicks.
        tap(chart, 30, 40, 100);
        idle(1000);
        assertEquals(Arrays.asList("click 10,20", "double 30,40"), calls);

        double scroll = chart.getScroll();
        long t = SystemClock.uptimeMillis();
        // A 200 px drag to the left over 1.5 s.
        chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        chart.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 400, 500, 0));
        chart.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 300, 500, 0));
        chart.onTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 300, 500, 0));
        // One pixel covers zoom / width milliseconds, so a 200 px drag to the left moves the
        // scroll that much later.
        assertEquals(scroll + 200.0 * chart.getZoom() / chart.getWidth(), chart.getScroll(), 1000);
        // The drag must not add a click.
        assertEquals(2, calls.size());
    }

    /**
     * A decoration fixed at one y, with framing chosen per instance, for the y-range test.
     */
    private static class Decorator extends DecoratorBase {
        private final float y;

        Decorator(boolean framed, float y) {
            setIsFramed(framed);
            this.y = y;
        }

        @Override protected void drawDecoration(Canvas canvas, boolean selected) {}
        @Override public float getMinY() { return y; }
        @Override public float getMaxY() { return y; }
    }

    private static Series series(Point... points) {
        return new Series(Arrays.asList(points));
    }

    private Activity getActivityContext() {
        // Values can be stored before any chart exists; startChart later replaces host with a
        // fresh activity.
        if (host == null) {
            host = Robolectric.buildActivity(Activity.class).setup();
        }
        return host.get();
    }

    private ChartView startChart(Fragment fragment) {
        // A fresh activity each time, so the fragment's view reads the values and preferences
        // stored so far.
        host = Robolectric.buildActivity(Activity.class).setup();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs posted work plus 2 s of delayed work, so loading and opening animations finish.
        idle(2000);
        return host.get().findViewById(R.id.chartView);
    }

    /** A chart view of 800 x 1000 px with no axes, so the plot fills it. */
    private ChartView bareChart() {
        ChartView chart = new ChartView(getActivityContext(), null);
        // layout gives the view its size without a parent, which draw and the pixel conversions
        // need.
        chart.layout(0, 0, 800, 1000);
        return chart;
    }

    private static Bitmap draw(ChartView chart) {
        // ARGB_8888 keeps full colour, so getPixel returns the exact colour drawn.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A tap starting delay ms after now, without moving the clock. */
    private static void tap(ChartView chart, int x, int y, long delay) {
        // Event times are set ahead rather than moving the clock, so two taps 100 ms apart read as
        // a double tap.
        long t = SystemClock.uptimeMillis() + delay;
        chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock and runs the work that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
