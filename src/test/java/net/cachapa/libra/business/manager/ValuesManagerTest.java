/*
 * Robolectric tests of the values store. They insert weights, then read them back through a fresh
 * manager to show they come from the database and not from memory. They trace the weight trend
 * through inserts, edits and deletes. They check interpolation between, before and after the
 * stored values. They cover CSV export and import, including a pound-unit header and a malformed
 * line.
 */
package net.cachapa.libra.business.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.text.format.DateUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.cachapa.libra.Singletons;
import net.cachapa.libra.business.entity.Value;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValuesManagerTest {
	private static final long DAY = DateUtils.DAY_IN_MILLIS;
	/**
	 * A fixed base instant, so the expected values never depend on the clock.
	 */
	private static final long T0 = 1400000000000L;

	private Application app;
	private ValuesManager manager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		manager = ValuesManager.getInstance(app);
	}

	/**
	 * Drops the cached singleton so the next getInstance builds a new manager, which can only see
	 * what was written to the database.
	 */
	private ValuesManager reopen() {
		Singletons.reset();
		return ValuesManager.getInstance(app);
	}

	@Test
	public void storedValuesAreReadBackFromTheDatabase() {
		Value value = new Value(T0, 80f);
		value.setFat(16f);
		value.setComment(" after run ");
		manager.insert(value);
		manager.insert(new Value(T0 + DAY, 79f));
		// A second value at an already stored time is refused, and the first one stays: the
		// read-back finds two values, the second with 79.
		assertFalse(manager.insert(new Value(T0 + DAY, 70f)));

		List<Value> values = reopen().getValues();
		assertEquals(2, values.size());
		assertEquals(80f, values.get(0).getWeight(), 0.001f);
		assertEquals(16f, values.get(0).getFat(), 0.001f);
		// The surrounding spaces are gone when the comment is read back, so the comment is trimmed
		// when it is stored.
		assertEquals("after run", values.get(0).getComment());
		assertEquals(79f, values.get(1).getWeight(), 0.001f);
	}

	@Test
	public void trendsAreRecomputedOnInsertUpdateAndDelete() {
		manager.insert(new Value(T0, 80f));
		manager.insert(new Value(T0 + 2 * DAY, 78f));
		// Per the assertions, the trend moves toward each new weight by a factor that depends on
		// the gap in days: for two days, alpha2 = 1 - e^(-2/7) ≈ 0.249, so 80 + alpha2 * (78 - 80)
		// = 80 - 2 * alpha2.
		float alpha2 = (float) (1 - Math.exp(-2.0 / 7));
		assertEquals(80f, manager.getValue(T0).getWeightTrend(), 0.001f);
		assertEquals(80f - 2 * alpha2, manager.getValue(T0 + 2 * DAY).getWeightTrend(), 0.001f);

		// An older value inserted in between changes the trend of the newer one
		manager.insert(new Value(T0 + DAY, 84f));
		float alpha1 = (float) (1 - Math.exp(-1.0 / 7));
		// For a one-day gap from 80 toward 84: 80 + alpha1 * (84 - 80).
		float middle = 80f + 4 * alpha1;
		assertEquals(middle, manager.getValue(T0 + DAY).getWeightTrend(), 0.001f);
		// The newer value's trend is rebuilt from the new middle trend, so the stored trends must
		// be recomputed for every later value.
		assertEquals(middle + alpha1 * (78f - middle), manager.getValue(T0 + 2 * DAY).getWeightTrend(), 0.001f);

		Value first = manager.getValue(T0);
		first.setWeight(90f);
		manager.update(first);
		assertEquals(90f, manager.getValue(T0).getWeightTrend(), 0.001f);
		// The first trend now starts at 90, and the next moves toward 84: 90 + alpha1 * (84 - 90)
		// = 90 - 6 * alpha1.
		assertEquals(90f - 6 * alpha1, manager.getValue(T0 + DAY).getWeightTrend(), 0.001f);

		manager.delete(T0 + DAY);
		// With the middle value gone, the gap is two days again: 90 + alpha2 * (78 - 90) = 90 - 12
		// * alpha2.
		assertEquals(90f - 12 * alpha2, manager.getValue(T0 + 2 * DAY).getWeightTrend(), 0.001f);
		// The recomputed trends are stored too
		assertEquals(90f - 12 * alpha2, reopen().getValue(T0 + 2 * DAY).getWeightTrend(), 0.001f);

		// Without the older of the two, the other starts the trend itself
		manager = reopen();
		// The delete runs on a freshly loaded manager, so it works from database state and not
		// from the earlier instance's cache.
		manager.delete(T0);
		assertEquals(78f, manager.getValue(T0 + 2 * DAY).getWeightTrend(), 0.001f);
		assertEquals(78f, reopen().getValue(T0 + 2 * DAY).getWeightTrend(), 0.001f);
	}

	@Test
	public void interpolationBetweenAndBeyondTheStoredValues() {
		// With nothing stored, interpolation gives null for the value and Value.UNDEFINED for the
		// weight.
		assertNull(manager.interpolateValue(T0));
		assertEquals(Value.UNDEFINED, manager.interpolateWeight(T0), 0f);

		manager.insert(new Value(T0, 80f));
		manager.insert(new Value(T0 + 4 * DAY, 82f));
		// Linear between the neighbours: one day of four from 80 to 82 gives 80 + 2 * 1/4 = 80.5.
		assertEquals(80.5f, manager.interpolateValue(T0 + DAY).getWeight(), 0.001f);
		assertEquals(80.5f, manager.interpolateWeight(T0 + DAY), 0.001f);
		// Outside the stored range the nearest end value is returned, with no extrapolation.
		assertEquals(80f, manager.interpolateWeight(T0 - DAY), 0.001f);
		assertEquals(82f, manager.interpolateWeight(T0 + 9 * DAY), 0.001f);
	}

	@Test
	public void csvExportAndImportRoundTrip() throws Exception {
		Value withFat = new Value(T0, 80f);
		withFat.setFat(16f);
		// The comment holds a semicolon, the CSV field separator, so the round trip checks that
		// the field survives it.
		withFat.setComment("a;b");
		manager.insert(Arrays.asList(withFat, new Value(T0 + DAY, 79.5f)));
		String path = manager.exportDatabase(app.getCacheDir(), "export");
		// The returned path is the file in the given directory, named after the given base with
		// ".csv" added.
		assertTrue(path.endsWith("export.csv"));

		manager.deleteDatabase();
		assertEquals(0, manager.getSize());
		manager.importFromIntent(Uri.fromFile(new File(path)));

		assertEquals(2, manager.getSize());
		Value read = manager.getValue(T0);
		assertEquals(80f, read.getWeight(), 0.01f);
		assertEquals(16f, read.getFat(), 0.01f);
		assertEquals("a;b", read.getComment());
		assertEquals(79.5f, manager.getValue(T0 + DAY).getWeight(), 0.01f);
	}

	@Test
	public void importReadsPoundsAndReportsTheBadLine() throws Exception {
		File file = new File(app.getCacheDir(), "lbs.csv");
		// The "#Units:lbs" header makes the import convert weights: 176.4 lb × 0.4536 ≈ 80.0 kg.
		Files.write(file.toPath(), "#Units:lbs\n2014-03-05;176.4\n".getBytes(StandardCharsets.UTF_8));
		manager.importFromIntent(Uri.fromFile(file));
		assertEquals(80f, manager.getValues().get(0).getWeight(), 0.05f);

		// Only the second line is malformed, and the size stays 1 afterwards, so nothing from a
		// failing file is kept, not even its valid first line.
		Files.write(file.toPath(), "2014-03-06;80\nnot a date;80\n".getBytes(StandardCharsets.UTF_8));
		try {
			manager.importFromIntent(Uri.fromFile(file));
			// AssertionError is an Error, not an Exception, so the catch below does not swallow it
			// if the import wrongly succeeds.
			throw new AssertionError("a malformed line must fail the import");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Line 2:"));
		}
		assertEquals(1, manager.getSize());
	}
}
