/*
 * Holds one process-wide CompositeDisposable where callers register and release Rx subscriptions,
 * silently ignoring null arguments.
 */
package com.lordato.zczl.bus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

object RxSubscriptions {

    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    fun isDisposed() = mSubscriptions.isDisposed

    fun add(s: Disposable?) {
        s?.let {
            mSubscriptions.add(s)
        }
    }

    fun remove(s: Disposable?) {
        s?.let {
            mSubscriptions.remove(s)
        }
    }

    /**
     * clear disposes the held subscriptions but keeps the container usable; after dispose, any
     * later added subscription is disposed immediately.
     */
    fun clear() {
        mSubscriptions.clear()
    }

    fun dispose() {
        mSubscriptions.dispose()
    }
}
