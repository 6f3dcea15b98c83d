/*
 * Holds project users with names, coordinates as strings and an icon, as a top-level array.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable
import java.util.ArrayList

/**
 * Extends ArrayList directly; only Data implements Serializable here.
 */
class GetProjectUserResponse:ArrayList<GetProjectUserResponse.Data>(){
    class Data:Serializable{
        var id:String?=null
        var number:String?=null
        var truename:String?=null
        var othername:String?=null
        var lng:String?=null
        var lat:String?=null
        var icon:String?=null
    }
}
