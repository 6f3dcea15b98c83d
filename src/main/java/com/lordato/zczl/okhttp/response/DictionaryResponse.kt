/*
 * Holds a list of id, key and title entries that come as a top-level array.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable
import java.util.ArrayList

/**
 * Both the list and Data are Serializable, so serializing the whole list works.
 */
class DictionaryResponse:ArrayList<DictionaryResponse.Data>(),Serializable{
    class Data:Serializable{
        var id:String?=null
        var key:String?=null
        var title:String?=null
    }
}
