/*
 * Wraps one has_new flag as text, null when the key is absent.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable

class HasNewResponse:Serializable{
    var has_new:String?=null
}
