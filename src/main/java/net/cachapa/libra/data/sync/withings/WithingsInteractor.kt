package net.cachapa.libra.data.sync.withings

import android.content.Context
import net.cachapa.libra.business.repository.WithingsApi

/**
 * The scale account as the sync settings see it: the same login as WithingsApi, which keeps it, so
 * a login finished in OAuthActivity shows here and logout() ends it for both.
 */
class WithingsInteractor(context: Context) {
    private val api = WithingsApi.getInstance(context)

    val loggedIn: Boolean
        get() = api.isLoggedIn

    /**
     * The push topic of the account: its user id, empty when logged out.
     */
    val notificationId: String
        get() = api.userId ?: ""

    val authorizeUrl: String
        get() = api.loginUrl

    fun logout() {
        api.logout()
    }
}
