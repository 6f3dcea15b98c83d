/*
 * Holds details of an uploaded file, each one a nullable string.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable

class UploadResponse : Serializable{
    var filename: String?= null
    var filepath: String?= null
    var filesize: String?= null
    var fileurl: String?= null
}
