/*
 * Robolectric tests for Main, the app's main screen, seen through its views, fragments, menu and
 * the intents it starts. Each test seeds data or preferences through the app's own managers, then
 * builds Main with start() or an ActivityController. It drains the main looper, sometimes for a
 * fixed time so chart animations can finish, and then asserts on the fragment in chartContainer,
 * the panel's texts or the chart's zoom and range. Preferences are written with commit(), and
 * values through ValuesManager, before Main is built, because Main reads them when it starts.
 */
package net.cachapa.libra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.solralor.buffalochart.ChartView;
import net.cachapa.libra.business.event.OnValuesModifiedEvent;
import net.cachapa.libra.data.Plan;
import net.cachapa.libra.util.BusHelper;
import net.cachapa.libra.util.LDate;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.dialog.InsertDialog;
import net.cachapa.libra.fragment.BmiChartFragment;
import net.cachapa.libra.fragment.BodyMassChartFragment;
import net.cachapa.libra.fragment.DatabaseFragment;
import net.cachapa.libra.fragment.WeightChartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * One day in milliseconds, used to place values relative to the current time.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds Main through resume and drains the posted tasks, so fragments and panel texts are in
	 * place. A null intent gives a plain start without extras.
	 */
	private Main start(Intent intent) {
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void withValuesMainShowsTheWeightChartAndFillsThePanel() {
		// The height lets the panel compute a BMI. With the latest weight of 80.5 kg, 80.5 / 1.8²
		// ≈ 24.8, which the test expects to fall under bmi_normal.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("heightPreference", 1.8f).commit();
		long now = System.currentTimeMillis();
		ValuesManager.getInstance(app).insert(new Value(now - 10 * DAY, 82f));
		// The newer of the two values, one day old, is the one the panel shows as the current
		// weight.
		ValuesManager.getInstance(app).insert(new Value(now - DAY, 80.5f));

		Main main = start(null);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.chartContainer) instanceof WeightChartFragment);
		assertEquals("80.5 kg", text(main, R.id.weightTextView));
		assertTrue(text(main, R.id.bmiTextView).startsWith(app.getString(R.string.bmi_normal)));
		// No plan has been saved, so there is no goal weight to show.
		assertEquals(app.getString(R.string.not_available), text(main, R.id.goalWeightTextView));

		// With the values gone, no rate is left either
		ValuesManager.getInstance(app).deleteDatabase();
		// Deleting the database leads Main to refresh; the idle lets that refresh run before the
		// rate text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.not_available), text(main, R.id.rateTextView));
	}

	@Test
	public void pickingBmiAndBodyMassSwapsTheChartAtTheZoomLeftOnTheOneBefore() {
		Main main = start(null);
		main.findViewById(R.id.zoomOutButton).performClick();
		// The zoom changes through an animation. One second of looper time lets it finish before
		// the zoom is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		float zoom = ((ChartView) main.findViewById(R.id.chartView)).getZoom();
		main.getSupportActionBar().setSelectedNavigationItem(Main.CHART_TYPE.BMI.ordinal());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(main.getFragmentManager().findFragmentById(R.id.chartContainer) instanceof BmiChartFragment);
		// The chart fragment is swapped, but the new chart is expected to keep the zoom the
		// previous one was left at.
		assertEquals(zoom, ((ChartView) main.findViewById(R.id.chartView)).getZoom(), 1000f);

		main.findViewById(R.id.zoomOutButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		zoom = ((ChartView) main.findViewById(R.id.chartView)).getZoom();
		main.getSupportActionBar().setSelectedNavigationItem(Main.CHART_TYPE.BODY_MASS.ordinal());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(main.getFragmentManager().findFragmentById(R.id.chartContainer) instanceof BodyMassChartFragment);
		assertEquals(zoom, ((ChartView) main.findViewById(R.id.chartView)).getZoom(), 1000f);
	}

	@Test
	public void mainLeftAndRecreatedShowsThePickedChart() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		controller.get().getSupportActionBar().setSelectedNavigationItem(Main.CHART_TYPE.BMI.ordinal());
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing, stopping and saving state in this order, then recreating, is how a device ends
		// and rebuilds the activity. The chart choice has to survive through the saved Bundle.
		controller.pause().stop().saveInstanceState(new Bundle());
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		Main main = controller.get();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.chartContainer) instanceof BmiChartFragment);
		assertEquals(Main.CHART_TYPE.BMI.ordinal(), main.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void theInsertExtraOpensTheInsertDialog() {
		Main main = start(new Intent(app, Main.class).putExtra("insert", true));
		// The insert extra makes Main open the insert dialog under the tag "insert_dialog". The
		// last test with no values expects that tag to be absent.
		assertTrue(main.getFragmentManager().findFragmentByTag("insert_dialog") instanceof InsertDialog);
	}

	@Test
	public void withNoValuesMainShowsTheEmptyChartAndNotAvailable() {
		Main main = start(null);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.chartContainer) instanceof WeightChartFragment);
		assertEquals(app.getString(R.string.no_value), text(main, R.id.weightTextView));
		assertEquals(app.getString(R.string.not_available), text(main, R.id.trendTextView));
		assertEquals(app.getString(R.string.not_available), text(main, R.id.bmiTextView));
		assertNull(main.getFragmentManager().findFragmentByTag("insert_dialog"));
	}

	@Test
	public void exportChartSharesTheShownChart() {
		Main main = start(null);
		shadowOf(main).clickMenuItem(R.id.export_chart);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual share intent in EXTRA_INTENT. Its type shows the chart is
		// shared as a PNG image.
		assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	@Test
	public void theMenuOpensTheDatabaseListAndItsCloseButtonRemovesIt() {
		Main main = start(null);
		shadowOf(main).clickMenuItem(R.id.database_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentByTag("database") instanceof DatabaseFragment);
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		// The database list's close control is found as an ImageButton child of the toolbar, so
		// every ImageButton there is clicked.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.getFragmentManager().findFragmentByTag("database"));
	}

	@Test
	public void theMenuOpensStatisticsAndSettings() {
		Main main = start(null);
		shadowOf(main).clickMenuItem(R.id.statistics);
		// getNextStartedActivity pops the intents in order, so each menu click is checked against
		// the intent it started.
		assertEquals(Statistics.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.settings);
		assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void planLineZoomButtonsAndChartSwitchesOnTheWeightChart() {
		long now = System.currentTimeMillis();
		ValuesManager.getInstance(app).insert(new Value(now - DAY, 80f));
		// A plan from 90 kg, ten days back, to 60 kg, ten days ahead, around a single value of 80
		// kg.
		Plan plan = new Plan(app);
		plan.setStartWeight(90f);
		plan.setStartDate(new LDate(now - 10 * DAY, true));
		plan.setGoalWeight(60f);
		plan.setGoalDate(new LDate(now + 10 * DAY, true));
		plan.savePlan();

		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		ChartView chart = main.findViewById(R.id.chartView);
		// The chart's Y range is computed while it draws, so it is drawn once into a throwaway
		// bitmap before getMinY and getMaxY are read.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		// The plan line, from 90 down to 60, is framed with the weights
		assertTrue(chart.getMinY() < 61 && chart.getMaxY() > 89);

		float zoom = chart.getZoom();
		main.findViewById(R.id.zoomInButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Zooming in halves the zoom.
		assertEquals(zoom / 2, chart.getZoom(), 1000f);
		main.findViewById(R.id.zoomOutButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Zooming out after that multiplies by 1.5, so the zoom ends at zoom / 2 × 1.5 = 0.75 of
		// where it started.
		assertEquals(zoom * 0.75f, chart.getZoom(), 1000f);

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("showDietPlanPreference", false).putBoolean("showZoomButtons", false).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// Main takes up the changed preferences on resume, and the posted event makes the chart
		// reload. Only then is the plan line gone.
		controller.pause().resume();
		BusHelper.post(new OnValuesModifiedEvent());
		shadowOf(Looper.getMainLooper()).idle();
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		// Without the plan line only the 80 kg value is left to frame, so the bottom of the range
		// rises above 70.
		assertTrue(chart.getMinY() > 70);
		assertEquals(View.GONE, main.findViewById(R.id.zoomButtons).getVisibility());
	}
}
