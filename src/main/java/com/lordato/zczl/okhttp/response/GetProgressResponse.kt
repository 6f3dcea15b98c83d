/*
 * Holds progress summaries as a top-level array, pairing string counts of all, finished and
 * unfinished applications with a percentage.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable
import java.util.ArrayList

class GetProgressResponse:ArrayList<GetProgressResponse.Data>(),Serializable{
    class Data:Serializable{
        var all_num:String?=null        /*总共申请单数量*/
        /**
         * A non-null Int defaulting to 0, so a missing value reads as zero progress rather than
         * null.
         */
        var progress:Int=0        /*进行进度（百分之）*/
        var icon:String?=null
        var notend_num:String?=null     /*未完成申请单数量*/
        var end_num:String?=null        /*已完成申请单数量*/
    }
}
