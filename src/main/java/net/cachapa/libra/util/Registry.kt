/*
 * Holds one WithingsInteractor and one BillingInteractor, both built by initialize. The JvmStatic
 * getters let Java call them as static methods. Calling a getter before initialize throws
 * UninitializedPropertyAccessException from lateinit.
 */
package net.cachapa.libra.util

import android.content.Context
import net.cachapa.libra.data.billing.BillingInteractor
import net.cachapa.libra.data.sync.withings.WithingsInteractor

/**
 * Holds the app-wide interactors. LibraApplication initializes it once at start.
 */
object Registry {
    private lateinit var withingsInteractor: WithingsInteractor
    private lateinit var billingInteractor: BillingInteractor

    @JvmStatic
    fun initialize(context: Context) {
        // The interactors receive the application context, never the context that was passed in.
        val appContext = context.applicationContext
        withingsInteractor = WithingsInteractor(appContext)
        billingInteractor = BillingInteractor()
    }

    @JvmStatic
    fun getWithingsInteractor() = withingsInteractor

    @JvmStatic
    fun getBillingInteractor() = billingInteractor
}
