package net.cachapa.libra

import androidx.multidex.MultiDexApplication
import net.cachapa.libra.util.NotificationHelper
import net.cachapa.libra.util.Registry

class LibraApplication : MultiDexApplication() {

    /**
     * Runs once per process, before any activity, service or receiver is created.
     */
    override fun onCreate() {
        super.onCreate()
        NotificationHelper.createNotificationChannels(this)
        Registry.initialize(this)
    }
}
