package net.cachapa.libra.data.sync.withings

import android.content.Context

/**
 * The scale account. (First shape: the scale connection issue completes it.)
 */
class WithingsInteractor(private val context: Context) {
    val loggedIn: Boolean
        get() = false

    val notificationId: String
        get() = ""

    val authorizeUrl: String
        get() = ""

    fun logout() {
    }
}
