// Stand-in for the app store's in-app billing (the store app and its billing library), which
// cannot be had here. It lists the price of each product on sale, answers "unpaid" to every
// purchase and ownership question, and ends every purchase flow without granting anything, since
// no payment can be taken. Only a test's own call to recordPurchase() makes a product owned.
package appstore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cachapa.libra.data.billing.BillingInteractorKt;

public class AppStore {
	public interface PurchaseListener {
		void onPurchaseFinished(boolean purchased);
	}

	// What the store console lists for the app's products, in their order
	private static final double[] AMOUNTS = {0.99, 2.99, 4.99};

	private static AppStore instance;

	private final Map<String, Double> amounts = new HashMap<>();
	private final Set<String> owned = new HashSet<>();

	public static AppStore getInstance() {
		if (instance == null) {
			instance = new AppStore();
		}
		return instance;
	}

	private AppStore() {
		List<String> skus = BillingInteractorKt.getSKU_LIST();
		for (int i = 0; i < skus.size(); i++) {
			amounts.put(skus.get(i), AMOUNTS[i]);
		}
	}

	/** The product's price in the user's currency format. */
	public String getPrice(String sku) {
		Double amount = amounts.get(sku);
		if (amount == null) {
			throw new IllegalArgumentException("Not on sale: " + sku);
		}
		return NumberFormat.getCurrencyInstance().format(amount);
	}

	public boolean isPurchased(String sku) {
		return owned.contains(sku);
	}

	/** Tells the user no payment can be taken, then answers "unpaid" on the main thread. */
	public void launchPurchaseFlow(Activity activity, String sku, final PurchaseListener listener) {
		Toast.makeText(activity, "No payment can be taken: " + sku + " is not bought",
				Toast.LENGTH_LONG).show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPurchaseFinished(false);
			}
		});
	}

	/** For tests only: makes the product owned. */
	public void recordPurchase(String sku) {
		owned.add(sku);
	}
}
