/*
 * Serializable holder of car fields, each nullable and null until set.
 */
package com.lordato.zczl.bean

import java.io.Serializable

class UserCarBean : Serializable {
    var car_id: String? = null
    var car_no: String? = null
    var car_number: String? = null
    var mission_id: String? = null
}
