/*
 * Checks which separator sections the Statistics list shows, with data and without it. AsyncTasks
 * are made to run inline, so the list is filled when the activity's setup returns. sections() then
 * reads the title of every row that is a plain TextView.
 */
package net.cachapa.libra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	@Before
	public void setUp() {
		// Makes every AsyncTask run on the calling thread, so the statistics are computed before
		// setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The titles of the list's separator rows (a TextView each), in order. */
	private List<String> sections() {
		Statistics statistics = Robolectric.buildActivity(Statistics.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = statistics.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the recycled view makes the adapter build a fresh row, whose type
			// shows whether it is a separator.
			View row = adapter.getView(i, null, list);
			if (row instanceof TextView) {
				titles.add(((TextView) row).getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void showsTrendDatabaseAndWeightSections() {
		ValuesManager values = ValuesManager.getInstance(RuntimeEnvironment.getApplication());
		long day = 24 * 3600 * 1000L;
		for (int i = 0; i < 90; i += 3) {
			// Thirty values three days apart, from 90 kg falling 0.3 kg each time, down to 81.3
			// kg.
			values.insert(new Value(1700000000000L + i * day, 90f - i / 10f));
		}
		assertEquals(List.of("Trend analysis", "Database", "Weight"), sections());
	}

	@Test
	public void leavesTheTrendSectionOutWithoutValues() {
		// With no values only the Database section is listed. The Trend analysis and Weight
		// sections are left out.
		assertEquals(List.of("Database"), sections());
	}
}
