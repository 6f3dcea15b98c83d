/*
 * Carries the same pour task fields as PourTaskInfo, without begintime, endtime and pourrequest,
 * keeping a single nullable data list.
 */
package com.lordato.zczl.okhttp.response

import java.util.ArrayList

/**
 * As in PourTaskInfo, only status, isdriver and iszhanz can be reassigned.
 */
data class PourTaskInfoResponse(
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
    val data: ArrayList<PourRequestInfo>?
)
