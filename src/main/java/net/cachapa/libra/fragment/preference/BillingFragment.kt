/*
 * Lists product prices from the billing interactor and starts a purchase when a row is tapped. The
 * prices arrive through a subscription opened in onCreateView. That subscription and any pending
 * purchase are both disposed in onDestroyView. A row position is used directly as an index into
 * SKU_LIST, so the price order must match that list.
 */
package net.cachapa.libra.fragment.preference

import android.app.ListFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import io.reactivex.disposables.Disposable
import net.cachapa.libra.data.billing.SKU_LIST
import net.cachapa.libra.util.Registry

class BillingFragment : ListFragment() {
    private val adapter = PriceAdapter()
    private var productsDisposable: Disposable? = null
    private var purchaseDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        listAdapter = adapter

        productsDisposable = Registry.getBillingInteractor().products
            .subscribe(
                { prices -> adapter.setPrices(prices.map {it.price}) },
                ThrowableLogger
            )

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        productsDisposable?.dispose()
        purchaseDisposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Only one purchase flow is tracked at a time, so tapping another row disposes the earlier one
     * first.
     */
    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Dismiss previous purchase if it hasn't been handled
        purchaseDisposable?.dispose()

        // Kick off flow
        purchaseDisposable = Registry.getBillingInteractor().purchase(activity, SKU_LIST[position])
    }
}
