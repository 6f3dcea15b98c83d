/*
 * Sets up the process once at start: it stores itself in the companion's instance for code that
 * needs an application Context, keeps Hawk's values in a SharedPreferences file named "hawk",
 * prepares FileUtils, applies the language tag that LanguageChangeUtils.saveAppLocaleLanguage
 * stored, and registers AppManager to track activities.
 */
package com.lordato.zczl.base

import android.app.Application
import android.content.Context
import com.lordato.zczl.hawk.SharedPreferencesStorage
import com.lordato.zczl.language.LanguageChangeUtils
import com.lordato.zczl.language.LanguageConstants
import com.lordato.zczl.manager.AppManager
import com.lordato.zczl.utils.FileUtils
import com.orhanobut.hawk.Hawk
import java.util.Locale

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Hawk.init(this).setStorage(SharedPreferencesStorage(this, "hawk")).build()
        FileUtils.init(this)
        // 恢复上次选择的语言
        getSharedPreferences(LanguageConstants.SP, Context.MODE_PRIVATE)
            .getString(LanguageConstants.LOCALE_LANGUAGE, null)
            ?.let { LanguageChangeUtils.updateLanguage(this, Locale.forLanguageTag(it)) }
        registerActivityLifecycleCallbacks(AppManager.instance)
    }

    companion object {
        /**
         * Set only in onCreate, so reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseApplication
            private set
    }
}
