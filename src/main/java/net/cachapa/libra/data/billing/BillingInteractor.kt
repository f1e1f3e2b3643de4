package net.cachapa.libra.data.billing

import android.app.Activity
import appstore.AppStore
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import net.cachapa.libra.util.LogHelper

/**
 * Every product SKU naming the pro plugin, kept in one list.
 */
val SKU_LIST = listOf("net.example.libra.plugin.pro", "net.example.libra.plugin.pro.1", "net.example.libra.plugin.pro.2")

/**
 * Access to the app store's products.
 */
class BillingInteractor {
    private val store = AppStore.getInstance()

    class Product(val sku: String, val price: String)

    /** One product a SKU, in SKU_LIST order. */
    val products: Observable<List<Product>>
        get() = Observable.fromCallable { SKU_LIST.map { Product(it, store.getPrice(it)) } }

    /** Whether any of the pro plugin's products is owned. */
    val isProPluginPurchased: Boolean
        get() = SKU_LIST.any { store.isPurchased(it) }

    /** Runs the store's purchase flow; disposing drops its answer. */
    fun purchase(activity: Activity, sku: String): Disposable =
        Single.create<Boolean> { emitter -> store.launchPurchaseFlow(activity, sku) { emitter.onSuccess(it) } }
            .subscribe(
                { purchased -> LogHelper.getInstance().debug("Billing", "$sku purchased: $purchased") },
                { it.printStackTrace() }
            )
}
