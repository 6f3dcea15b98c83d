/*
 * One shared serialized subject; posts from any thread reach only the subscribers present at that
 * moment.
 */
package com.lordato.zczl.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * 事件总线：post 发送 RxEventEntity，toObservable 按类型订阅
 */
class RxBus private constructor() {

    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> {
        // ofType passes events of eventType and of its subclasses, and drops everything else.
        return bus.ofType(eventType)
    }

    companion object {
        private val bus by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RxBus() }

        @JvmStatic
        fun getDefault(): RxBus = bus
    }
}
