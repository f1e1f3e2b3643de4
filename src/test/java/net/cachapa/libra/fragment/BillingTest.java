/*
 * Robolectric tests of the two price lists. Each list fragment is hosted in a plain activity, and
 * the price shown in every row is compared with the prices the billing interactor reports. A click
 * on a row shows a toast and logs the product as not purchased, and the pro flag stays unset.
 */
package net.cachapa.libra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.ListFragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.libra.R;
import net.cachapa.libra.data.billing.BillingInteractor;
import net.cachapa.libra.util.Registry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Prices in the order the interactor emits its products, filled once per test in setUp.
	 */
	private final List<String> storePrices = new ArrayList<>();

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// blockingFirst waits for the products stream's first emission, so the prices are known
		// before any fragment is built.
		for (BillingInteractor.Product product : Registry.getBillingInteractor().getProducts().blockingFirst()) {
			storePrices.add(product.getPrice());
		}
	}

	/**
	 * Adding the fragment with commitNow attaches it at once, so its list view and adapter exist
	 * when this returns.
	 */
	private static ListFragment host(ListFragment fragment) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	/**
	 * Builds every row with no view to recycle and reads its price text, in adapter order, for
	 * comparison with the store prices.
	 */
	private static List<String> listedPrices(ListFragment fragment) {
		ListAdapter adapter = fragment.getListAdapter();
		List<String> prices = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, fragment.getListView());
			prices.add(((TextView) row.findViewById(R.id.price)).getText().toString());
		}
		return prices;
	}

	@Test
	public void priceListBuysNothing() {
		ListFragment fragment = host(new net.cachapa.libra.fragment.preference.BillingFragment());
		assertEquals(3, storePrices.size());
		assertEquals(storePrices, listedPrices(fragment));

		ListView list = fragment.getListView();
		// Clicks the second row, with position and id both 1; the idle then runs whatever the
		// click queued on the main looper.
		list.performItemClick(fragment.getListAdapter().getView(1, null, list), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, ShadowToast.shownToastCount());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Billing");
		// The latest "Billing" log line names the second product as not purchased, and the
		// interactor confirms the pro plugin is still unbought.
		assertEquals("net.example.libra.plugin.pro.1 purchased: false", logs.get(logs.size() - 1).msg);
		assertFalse(Registry.getBillingInteractor().isProPluginPurchased());
	}

	@Test
	public void olderPriceListShowsTheStorePrices() {
		// The BillingFragment in this package renders the same prices, in the same order, as the
		// one under preference.
		assertEquals(storePrices, listedPrices(host(new BillingFragment())));
	}
}
