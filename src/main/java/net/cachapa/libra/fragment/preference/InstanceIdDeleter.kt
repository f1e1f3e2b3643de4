package net.cachapa.libra.fragment.preference

import com.google.firebase.iid.FirebaseInstanceId

/**
 * deleteInstanceId blocks, so this is run on its own thread.
 */
object InstanceIdDeleter : Runnable {
    override fun run() {
        FirebaseInstanceId.getInstance().deleteInstanceId()
    }
}
