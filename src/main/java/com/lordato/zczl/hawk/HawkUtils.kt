/*
 * Wraps Hawk's static key-value calls in instance methods reached through one lazily created
 * shared instance.
 */
package com.lordato.zczl.hawk

import com.orhanobut.hawk.Hawk
import kotlin.LazyThreadSafetyMode

/**
 * Hawk增删改查的方法封装
 */
class HawkUtils {


    fun getCountHawk(): Long {
        return Hawk.count()
    }

    //存
    fun putHawk(key: String, value: Any) {
        Hawk.put(key, value)
    }

    // 取
    fun getHawk(key: String): Any? {
        // The null default makes a missing key return null instead of failing.
        return Hawk.get(key, null)
    }

    // 删某一个(key)
    fun deleteHawk(key: String) {
        Hawk.delete(key)
    }

    // 删全部
    fun deleteAllHawk() {
        Hawk.deleteAll()
    }

    // 是否存在(key)
    fun ExistsHawk(key: String): Boolean {
        return Hawk.contains(key)
    }

    companion object {
         /**
          * SYNCHRONIZED ensures only one instance is built even if several threads request it
          * first at once.
          */
         private val singleton by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HawkUtils() }

         /**
          * JvmStatic lets Java callers use HawkUtils.getInstance() without going through
          * Companion.
          */
         @JvmStatic
         fun getInstance() = singleton
    }
}
