/*
 * Serializable car choice with an id and a car number, both nullable.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable

class SelectCarResponse : Serializable {
    var id: String? = null
    var car_number: String? = null
}
