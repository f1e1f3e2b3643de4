package net.cachapa.libra.fragment.preference

import com.google.firebase.iid.FirebaseInstanceId
import java.io.IOException

/**
 * deleteInstanceId blocks, so this is run on its own thread. Without a network it throws, which
 * would end the app from this bare thread, so the failure is only printed.
 */
object InstanceIdDeleter : Runnable {
    override fun run() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
