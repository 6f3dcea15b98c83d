/*
 * Holds a list of id and title pairs that come as a top-level array.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable
import java.util.ArrayList

/**
 * Data must stay Serializable for the list to serialize.
 */
class IDtypeResponse:ArrayList<IDtypeResponse.Data>(),Serializable{
    class Data:Serializable{
        var id:String?=null
        var title:String?=null
    }
}
