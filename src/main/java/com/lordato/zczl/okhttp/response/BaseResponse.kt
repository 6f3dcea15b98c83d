package com.lordato.zczl.okhttp.response

/**
 * The wrapper of every answer: {"code": 200, "message": "...", "data": ...}.
 * 401: the session is gone (back to login); 501 and 12003: answers the caller checks itself.
 * T is out, so an ApiObserver<X?> takes an Observable<BaseResponse<X>>.
 */
class BaseResponse<out T> {
    private var code: Int = 0
    private var message: String? = null
    private var data: T? = null

    fun getCode(): Int = code
    fun getMessage(): String? = message
    fun getData(): T? = data

    fun isOk(): Boolean = code == 200
    fun isExpire(): Boolean = code == 401
    fun isCheck(): Boolean = code == 501 || code == 12003
}
