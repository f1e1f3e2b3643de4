/*
 * Robolectric tests of the DatabaseList activity. One checks that the action bar subtitle follows
 * the number of stored values and updates after a new insert once main-thread work has run. The
 * other checks that the ad is shown until the first product in SKU_LIST is recorded as bought in
 * AppStore and the activity resumes again.
 */
package net.cachapa.libra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import appstore.AppStore;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.data.billing.BillingInteractorKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DatabaseListTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void subtitleCountsStoredValues() {
		ValuesManager manager = ValuesManager.getInstance(app);
		// One stored value must give the singular subtitle string.
		manager.insert(new Value(1000L, 80f));
		DatabaseList activity = Robolectric.buildActivity(DatabaseList.class).setup().get();
		assertEquals(app.getString(R.string.database_one_entry), activity.getActionBar().getSubtitle());

		manager.insert(new Value(2000L, 79f));
		// Runs pending main-thread work before the subtitle is read again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format(app.getString(R.string.database_many_entries), 2),
				activity.getActionBar().getSubtitle());
	}

	@Test
	public void adShowsUntilBought() {
		ActivityController<DatabaseList> controller = Robolectric.buildActivity(DatabaseList.class).setup();
		View adView = controller.get().findViewById(R.id.adView);
		assertTrue(adView.isShown());
		assertEquals(View.GONE, controller.get().findViewById(R.id.adPlaceholder).getVisibility());

		// Records the purchase of the first listed product.
		AppStore.getInstance().recordPurchase(BillingInteractorKt.getSKU_LIST().get(0));
		// The purchase is checked again on resume; the same ad view object must then be hidden.
		controller.pause().resume();
		assertFalse(adView.isShown());
	}
}
