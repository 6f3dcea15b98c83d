/*
 * A serializable list of entries, each holding a nullable id and title.
 */
package com.lordato.zczl.okhttp

import java.io.Serializable
import java.util.ArrayList

class MyProjectResponse : ArrayList<MyProjectResponse.Data>(), Serializable {
    class Data : Serializable {
        var id: String? = null
        var title: String? = null
    }
}
