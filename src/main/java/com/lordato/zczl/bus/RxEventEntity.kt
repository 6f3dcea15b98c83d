/*
 * Pairs an integer type code with an optional payload of any type; the one-argument constructor
 * leaves the payload null.
 */
package com.lordato.zczl.bus

/**
 * Rxbus的实体类、分装一些需要的数据
 */
class RxEventEntity(type: Int) {

    var tpye: Int = 0

    //	任意数据的类型
    var `object`: Any? = null

    init {
        this.tpye = type
    }

    constructor(type: Int, `object`: Any?) : this(type) {
        this.`object` = `object`
    }
}
