/*
 * Works out and remembers the app's cache directory path. init must run first, because
 * getDiskCacheDir reads the lateinit app and throws if it was never set. The path is worked out
 * once and then reused, unless the stored value is null or empty.
 */
package com.lordato.zczl.utils

import android.app.Application
import android.os.Environment
import android.text.TextUtils

import java.io.File

class FileUtils {
    companion object {

        lateinit var app: Application;

        var cachePath: String? = null

        fun init(application: Application) {
            app = application;
        }

        @JvmStatic
        fun getSDCachePath(): String? {
            if (TextUtils.isEmpty(cachePath)) {
                cachePath = getDiskCacheDir()
            }
            return cachePath
        }

        private fun getDiskCacheDir(): String? {
            // The internal cacheDir is used only when external storage is unmounted and also
            // removable; otherwise externalCacheDir is used, which can be null, so the next call
            // tries again.
            cachePath = if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()
                && Environment.isExternalStorageRemovable()) {
                app.cacheDir.path
            } else {
                app.externalCacheDir?.path
            }
            return cachePath
        }
    }
}
