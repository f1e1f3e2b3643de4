package net.cachapa.libra.data.billing

import android.app.Activity
import android.content.Context
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * Every product SKU naming the pro plugin, kept in one list.
 */
val SKU_LIST = listOf("net.example.libra.plugin.pro", "net.example.libra.plugin.pro.1", "net.example.libra.plugin.pro.2")

/**
 * Access to the app store's products. (First shape: the purchases issue completes it.)
 */
class BillingInteractor(private val context: Context) {
    class Product(val sku: String, val price: String)

    val products: Observable<List<Product>>
        get() = Observable.just(emptyList())

    fun purchase(activity: Activity, sku: String): Disposable = Disposables.empty()
}
