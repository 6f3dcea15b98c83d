/*
 * An exception that carries the server's numeric error code along with its message.
 */
package com.lordato.zczl.okhttp

class ApiErrorException(val code: Int, message: String?) : Exception(message)
