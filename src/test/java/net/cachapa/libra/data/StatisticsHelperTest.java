/*
 * Robolectric tests of the statistics computed from stored values. They cover the lowest and
 * highest values, month and year changes, week change and the weight forecast toward a goal.
 * Values are inserted through the shared values manager, and preferences are changed before each
 * computation. Smoothing is set to zero, so the expected numbers come straight from the weights.
 */
package net.cachapa.libra.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.format.DateUtils;

import java.util.Locale;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StatisticsHelperTest {
	private static final long DAY = DateUtils.DAY_IN_MILLIS;

	private Application app;
	private ValuesManager values;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		values = ValuesManager.getInstance(app);
		// Trends follow the weights exactly, which keeps the expected numbers plain
		PrefsManager.getInstance(app).updateValue("smoothingDaysPreference", 0);
		// Runs the main looper's queued work, so the changed preference is in effect before any
		// value is inserted.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void lowestHighestAndChanges() {
		StatisticsHelper statistics = new StatisticsHelper(app);
		// With no values stored, there are no extremes.
		assertNull(statistics.getLowestAndHighestWeightValues());

		long march1 = new LDate(2015, 3, 1).getTimeInMillis();
		long april1 = new LDate(2015, 4, 1).getTimeInMillis();
		values.insert(new Value(march1, 80f));
		values.insert(new Value(march1 + 10 * DAY, 83f));
		values.insert(new Value(april1, 78f));

		Value[] extremes = statistics.getLowestAndHighestWeightValues();
		// Index 0 holds the lowest value and index 2 the highest; index 1 is not checked here.
		assertEquals(78f, extremes[0].getWeight(), 0f);
		assertEquals(83f, extremes[2].getWeight(), 0f);
		assertEquals(-2f, statistics.getMonthChange(march1 + 5 * DAY), 0.001f);
		// The year change runs from the first value to the latest: 78 - 80 = -2. As a percentage
		// of the start, -2 / 80 = -2.5%.
		assertEquals(-2f, statistics.getYearChange(new LDate(2015, 6, 1)), 0.001f);
		assertEquals(-2.5f, statistics.getYearChangePercentage(new LDate(2015, 6, 1)), 0.001f);
	}

	@Test
	public void weekChangeRunsFromTheFirstDayOfThisWeek() {
		// A week whose first day is tomorrow's weekday began six days ago
		String[] weekdays = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
		// getDayOfWeek returns 1 for Sunday through 7 for Saturday, so dayOfWeek % 7 indexes the
		// next day's name. For a Wednesday, 4 gives "thu". That name goes into the locale's
		// first-day-of-week extension.
		Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-" + weekdays[new LDate().getDayOfWeek() % 7]));
		long now = System.currentTimeMillis();
		// From 100 to 80 over twenty days is a steady 1 kg a day.
		values.insert(new Value(now - 20 * DAY, 100f));
		values.insert(new Value(now, 80f));
		// One kilogram a day, for six days and a part of today
		float change = new StatisticsHelper(app).getWeekChange();
		// Six full days give -6, and the part of today adds less than one more kilogram, so the
		// change lies strictly between -7 and -6.
		assertTrue(String.valueOf(change), change < -6f && change > -7f);
	}

	@Test
	public void forecastReachesTheGoalAlongTheTrend() {
		long now = System.currentTimeMillis();
		values.insert(new Value(now - 4 * DAY, 84f));
		// A single value gives no slope, so there is no forecast.
		assertNull(new StatisticsHelper(app).getWeightForecast());
		values.insert(new Value(now - 2 * DAY, 82f));
		values.insert(new Value(now, 80f));
		PrefsManager.getInstance(app).updateValue("goalWeightPreference", 75f);
		ShadowLooper.idleMainLooper();

		StatisticsHelper.WeightForecast forecast = new StatisticsHelper(app).getWeightForecast();
		assertTrue(forecast.reachesGoal());
		assertEquals(75f, forecast.getWeight(), 0f);
		// At 1 kg a day down from 80, the goal of 75 is reached five days from now; a minute of
		// tolerance covers the time between reading the clock and computing.
		assertEquals(now + 5 * DAY, forecast.getTime(), 60000);
	}

	@Test
	public void forecastAwayFromTheGoalProjectsAYearFromTheLatestValue() {
		long now = System.currentTimeMillis();
		values.insert(new Value(now - 2 * DAY, 80f));
		values.insert(new Value(now, 80.2f));
		PrefsManager.getInstance(app).updateValue("goalWeightPreference", 75f);
		ShadowLooper.idleMainLooper();

		StatisticsHelper.WeightForecast forecast = new StatisticsHelper(app).getWeightForecast();
		assertFalse(forecast.reachesGoal());
		// The weight rises 0.1 kg a day, away from a goal of 75. The forecast then stops one
		// YEAR_IN_MILLIS after the latest value.
		assertEquals(now + DateUtils.YEAR_IN_MILLIS, forecast.getTime());
		// DateUtils.YEAR_IN_MILLIS is 52 weeks, 364 days, so the slope carries 80.2 up by 0.1 ×
		// 364.
		assertEquals(80.2f + 0.1f * 364, forecast.getWeight(), 0.01f);
	}
}
