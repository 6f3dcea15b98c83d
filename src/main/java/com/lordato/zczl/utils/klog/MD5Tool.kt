/*
 * Each of the 16 digest bytes becomes two zero-padded uppercase hex digits, so the result has 32
 * characters.
 */
package com.lordato.zczl.utils.klog

import java.security.MessageDigest

object MD5Tool {

    /**
     * 十六进制的MD5（UTF-8）
     */
    fun md5(s: String): String? {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02X", it) }
    }
}
