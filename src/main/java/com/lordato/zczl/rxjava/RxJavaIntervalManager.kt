/*
 * Runs callbacks on RxJava timers, once or repeatedly, and delivers each one on the Android main
 * thread. The two interval methods clear the caller's CompositeDisposable before they add their
 * new observer, so each call replaces whatever that container held. The two delay methods fire
 * once.
 */
package com.lordato.zczl.rxjava

import android.util.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

class RxJavaIntervalManager {
    companion object {
        /**
         * Built on first access under a lock, so concurrent callers of getInstance all get the
         * same instance.
         */
        private val singleton:RxJavaIntervalManager by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED) { RxJavaIntervalManager() }

        @JvmStatic
        fun getInstance() = singleton
    }

    /**
     * Both numbers are seconds. With initialDelay 2 and period 5, the callback runs at about 2, 7
     * and 12 seconds, until the container is cleared or disposed.
     */
    fun interval(mCompositeDisposable: CompositeDisposable ,initialDelay:Long,period:Long,callback: ()-> Unit){
        // Clearing first disposes the earlier ticker, so two calls with one container leave only
        // one ticker running.
        mCompositeDisposable.clear()
        var observer:DisposableObserver<Any> = Observable.interval(initialDelay,period, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(getObserver(callback))
        mCompositeDisposable.add(observer)
    }

    /**
     * Same as interval, but in milliseconds. With 0 and 500, the first call comes at once and then
     * two calls follow each second.
     */
    fun intervalLoop(mCompositeDisposable: CompositeDisposable,initialDelay:Long,period:Long, callback: ()-> Unit){
        mCompositeDisposable.clear()
        var observer:DisposableObserver<Any> = Observable.interval(initialDelay,period, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(getObserver(callback))
        mCompositeDisposable.add(observer)
    }

    /**
     * The tick count is ignored. Each tick only invokes the callback, which runs on the main
     * thread because of observeOn.
     */
    private fun getObserver(callback: () -> Unit): DisposableObserver<Any> {
        return object : DisposableObserver<Any>() {
            override fun onComplete() {
            }

            override fun onNext(o: Any) {
                callback()
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                Log.d("RxJavaIntervalManager>","onError->$Unit")
            }

        }
    }

    /**
     * Calls back once after delay seconds. Unlike delayMilliCeconds, it returns nothing.
     */
    fun delay(delay:Long,callback: () ->Unit) {
        Observable.timer(delay, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {

                }
                .subscribe ({
                    callback()
                },{

                })
    }

    /**
     * Returns the Disposable so the caller can cancel the one-shot timer before delay milliseconds
     * pass.
     */
    fun delayMilliCeconds(delay:Long,callback: () ->Unit): Disposable {
    return  Observable.timer(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {

                }
                .subscribe ({
                    callback()
                },{

                })
    }
}
