package com.lordato.zczl.okhttp

/**
 * 错误回调
 */
interface ApiError {
    /**
     * 错误回调
     *
     * @param code    API返回码
     * @param message 返回信息
     */
    fun onApiError(code: Int, message: String?)
}
