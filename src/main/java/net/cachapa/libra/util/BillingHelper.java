/*
 * Wraps the BillingInteractor held by Registry. checkPurchaseStatus reports ownership to the
 * listener at once, getPrices waits for the first product list, and purchaseProPlugin starts a
 * purchase. The purchase's Disposable is kept so that destroy can drop it.
 */
package net.cachapa.libra.util;

import android.app.Activity;

import java.util.LinkedList;

import io.reactivex.disposables.Disposable;

import net.cachapa.libra.data.billing.BillingInteractor;

/**
 * The older access to the app store, for the screens that still use it. It reaches the same store
 * through Registry's BillingInteractor.
 */
public class BillingHelper {
	public interface OnBillingListener {
		void onProPluginStatusChange(boolean isPurchased);
	}

	/**
	 * Read when the helper is built, so Registry.initialize must already have run.
	 */
	private final BillingInteractor interactor = Registry.getBillingInteractor();
	private final OnBillingListener listener;
	private Disposable purchase;

	public BillingHelper(Activity activity) {
		this(activity, null);
	}

	public BillingHelper(Activity activity, OnBillingListener listener) {
		this.listener = listener;
	}

	/**
	 * Tells the listener whether the pro plugin is owned.
	 */
	public void checkPurchaseStatus(Activity activity) {
		// Needs a listener from the two-argument constructor; the one-argument constructor passes
		// null.
		listener.onProPluginStatusChange(interactor.isProPluginPurchased());
	}

	/**
	 * The prices in SKU_LIST order.
	 */
	public LinkedList<String> getPrices() {
		LinkedList<String> prices = new LinkedList<>();
		// blockingFirst holds the calling thread until the products stream emits its first list.
		for (BillingInteractor.Product product : interactor.getProducts().blockingFirst()) {
			prices.add(product.getPrice());
		}
		return prices;
	}

	public void purchaseProPlugin(Activity activity, String sku) {
		// Disposes any earlier purchase first, so only the newest purchase is followed.
		destroy();
		purchase = interactor.purchase(activity, sku);
	}

	/**
	 * Drops the answer of a purchase still running.
	 */
	public void destroy() {
		if (purchase != null) {
			purchase.dispose();
		}
	}
}
