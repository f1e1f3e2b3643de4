package net.cachapa.libra

import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import net.cachapa.libra.business.manager.SyncManager
import net.cachapa.libra.util.NotificationHelper
import net.cachapa.libra.util.Registry

open class LibraApplication : MultiDexApplication(), Configuration.Provider {

    /**
     * Runs once per process, before any activity, service or receiver is created.
     */
    override fun onCreate() {
        super.onCreate()
        NotificationHelper.createNotificationChannels(this)
        Registry.initialize(this)
        SyncManager(this)
    }

    /**
     * WorkManager starts on its first use with this configuration: the manifest declares no
     * startup provider for it.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
