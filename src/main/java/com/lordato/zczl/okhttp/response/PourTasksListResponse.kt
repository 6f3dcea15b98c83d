/*
 * Reply with four non-null status strings and a list of PourTaskInfo rows.
 */
package com.lordato.zczl.okhttp.response

import java.util.ArrayList

data class PourTasksListResponse(
    val Unbound:String,
    val pouring:String,
    val completed:String,
    val cancelled:String,
    val data:ArrayList<PourTaskInfo>,
)
