/*
 * Carries one pour task record; begintime, endtime and both PourRequestInfo lists are nullable, so
 * callers must handle them being absent.
 */
package com.lordato.zczl.okhttp.response

import java.util.ArrayList

/**
 * Only status, isdriver and iszhanz are var, so those three can be reassigned after construction.
 */
data class PourTaskInfo(
    val id: String,
    val transitrno: String,
    val driver: String,
    val driveravatar: String,
    val car_type: String,
    val car_number: String,
    val transittime: String,
    val productno: String,
    val transvalue: String,
    var status: Int,
    val isend: Int,
    val isconfirm: String,
    var isdriver: Int,
    var iszhanz: Int,
    val begintime: String?,
    val endtime: String?,
    val data: ArrayList<PourRequestInfo>?,
    val pourrequest: ArrayList<PourRequestInfo>?
)
