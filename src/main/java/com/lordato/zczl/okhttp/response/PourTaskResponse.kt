/*
 * Holds one pour-task reply made of four status strings, a nullable list of task rows and a
 * nullable summary header, all null until assigned after construction.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable
import java.util.ArrayList

class PourTaskResponse : Serializable {
    /**
     * These four status strings have private setters, so outside code can only read them, though
     * reflection can still assign them.
     */
    var Unbound: String? = null
        private set
    var pouring: String? = null
        private set
    var completed: String? = null
        private set
    var cancelled: String? = null
        private set
    var data: ArrayList<Data>? = null
    var taskhead: TaskHead? = null
    data class TaskHead(
        val today_wait_pour: String,
        val today_pouring: String,
        val today_finish: String,
        val thisweek: String,
        val thismonth: String,
        val thisyear: String,
        val all: String
    )
    class Data : Serializable {
        var id: String? = null
        var transitrno: String? = null
        var driver: String? = null
        var car_number: String? = null
        var carno: String? = null
        var car_type: String? = null
        var transittime: String? = null
        var transvalue: String? = null
    }
}
