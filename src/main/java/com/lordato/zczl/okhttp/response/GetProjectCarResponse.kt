/*
 * Holds vehicle map entries with coordinates as strings and a numeric car id.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable
import java.util.ArrayList

/**
 * Unlike the other list responses, this outer class does not itself implement Serializable, though
 * its Data does.
 */
class GetProjectCarResponse:ArrayList<GetProjectCarResponse.Data>(){
    class Data:Serializable{
        var lng:String?=null
        var lat:String?=null
        var carTypeName:String?=null
        var icon:String?=null
        var car_number:String?=null
        /**
         * An Int?, while most ids here are strings, so it is null when absent.
         */
        var carid:Int?=null
        var carno:String?=null
    }
}
