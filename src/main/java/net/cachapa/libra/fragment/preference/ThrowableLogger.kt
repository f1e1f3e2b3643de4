/*
 * RxJava error consumer that prints each received throwable's stack trace.
 */
package net.cachapa.libra.fragment.preference

import io.reactivex.functions.Consumer

object ThrowableLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
