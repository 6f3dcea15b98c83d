/*
 * Declares an empty serializable type with no properties to fill.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable

class UsecarResponse : Serializable{
}
