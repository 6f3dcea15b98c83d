/*
 * Receives RxJava responses wrapped in BaseResponse and routes them to overridable callbacks. The
 * subscription is disposed on error, on completion, or when the given Lifecycle reaches
 * ON_DESTROY. onSubscribe stores the Disposable that dispose later cancels and clears. onError
 * shows a toast for timeouts and JSON parse failures, then calls onFailed, onFinish and dispose in
 * that order.
 */
package com.lordato.zczl.okhttp

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonSyntaxException
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseApplication
import com.lordato.zczl.okhttp.response.BaseResponse
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException
import retrofit2.HttpException

open class ApiObserver<T> : Observer<BaseResponse<T>>, ApiError {
    private var disposable: Disposable? = null

    /**
     * With a null lifecycle nothing is registered, so only onError or onComplete dispose the
     * subscription.
     */
    constructor(lifecycle: Lifecycle?) {
        if (lifecycle != null) {
            // 页面销毁时自动取消订阅
            lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun autoDispose() {
                    // The observer removes itself after disposing, so the lifecycle no longer
                    // holds it once the page is destroyed.
                    dispose()
                    if (lifecycle != null) {
                        lifecycle.removeObserver(this)
                    }
                }
            })
        }
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(response: BaseResponse<T>) {
        KLog.d("onNext -> $response   <>${response.getCode()}")
        // isOk is checked before isCheck, and only responses matching neither reach the toast,
        // expiry and error path.
        if (response.isOk()) {
            onSuccess(response.getData())
        } else if (response.isCheck()) {
            onApiError(response.getCode(), response.getMessage())
        } else {
            if (!TextUtils.isEmpty(response.getMessage())) {
                ToastUtils.showShort(response.getMessage())
            }
            if (response.isExpire()) {
                LocalUtils.goLogin(BaseApplication.instance, 0)
            }
            val code = response.getCode()
            // Going through onError runs onFailed, onFinish and dispose first, so onApiError is
            // called after the subscription is already disposed.
            onError(ApiErrorException(code, response.getMessage()))
            onApiError(code, response.getMessage())
        }
    }

    override fun onError(e: Throwable) {
        KLog.d("onError>>")
        // An InterruptedIOException counts as a timeout only when its cause is a SocketException;
        // other exceptions get no toast but still reach onFailed.
        if (e is HttpException) {
            onHttpError(e.code(), e.message())
        } else if ((e is InterruptedIOException && e.cause is SocketException) || e is SocketTimeoutException
                || e is TimeoutException) {
            ToastUtils.showShort(R.string.toast_connection_timeout)
            KLog.d("连接超时 -> ")
        } else if (e is JsonSyntaxException) {
            ToastUtils.showShort(R.string.toast_parse_error)
            KLog.d("Json解析失败 -> ")
        }
        onFailed(e)
        onFinish()
        dispose()
    }

    override fun onComplete() {
        onFinish()
        dispose()
    }

    /**
     * 网络请求返回失败时回调
     */
    protected fun onHttpError(code: Int, message: String?) {
        KLog.d("onHttpError -> code = $code, message = $message")
    }

    /**
     * 服务器给定值不正确
     */
    override fun onApiError(code: Int, message: String?) {
        KLog.d("onApiError -> code = $code, msg = $message")
    }

    /**
     * 调用成功，数据正确
     */
    protected open fun onSuccess(t: T?) {
        KLog.d("onSuccess -> $t")
    }

    /**
     * 请求失败时的回调
     */
    protected open fun onFailed(e: Throwable) {
        KLog.d("onFailed -> ", e)
    }

    /**
     * 回调完成
     */
    protected open fun onFinish() {
        KLog.d("onFinish -> ")
    }

    private fun dispose() {
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
            // Clearing the field makes later calls, from onError or the lifecycle hook, do
            // nothing.
            disposable = null
        }
    }
}
