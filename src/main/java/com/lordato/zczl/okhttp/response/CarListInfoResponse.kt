/*
 * Carries a list of vehicles inside a nullable data field instead of being a list itself. Callers
 * must null-check data before iterating.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable
import java.util.ArrayList

class CarListInfoResponse:Serializable {
    var data:ArrayList<Data>?=null
    /**
     * All fields default to null when a key is missing.
     */
    class Data:Serializable{
        var car_id:String?=null        /*车辆id*/
        var ability:String?=null       /*载重量*/
        var car_number:String?=null    /*车位号*/
        var carno:String?=null         /*车牌号*/
        var cartype_name:String?=null  /*车辆类型name*/
        var model:String?=null          /*车辆型号*/
        var projecttitle:String?=null   /*项目名称*/
        var sourcetitle:String?=null    /*来源部门*/
        var cartype:String?=null       /*车辆类型*/
    }
}
