/*
 * A picker option whose toString gives an empty string when name is null.
 */
package com.lordato.zczl.pickerview

/**
 * 滚轮选项：滚轮显示 name
 */
class TypeBean(var id: Int, var name: String?) {

    override fun toString(): String {
        return name ?: ""
    }
}
