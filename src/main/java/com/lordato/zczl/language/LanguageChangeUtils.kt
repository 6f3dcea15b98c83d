/*
 * Persists and applies the app's language: a tag saved by saveAppLocaleLanguage is read back by
 * BaseApplication at start, and updateLanguage switches the default Locale and the context's
 * resources.
 */
package com.lordato.zczl.language

import android.content.Context
import com.lordato.zczl.base.BaseApplication
import java.util.Locale

object LanguageChangeUtils {

    fun saveAppLocaleLanguage(tag: String) {
        BaseApplication.instance.getSharedPreferences(LanguageConstants.SP, Context.MODE_PRIVATE)
            .edit().putString(LanguageConstants.LOCALE_LANGUAGE, tag).apply()
    }

    /**
     * 当前语言是否已是要切换的语言
     */
    fun isSameLanguage(context: Context, locale: Locale): Boolean {
        // Only the language codes are compared, so regions are ignored: zh-CN against zh-TW gives
        // "zh" == "zh", which is true.
        return context.resources.configuration.locale.language == locale.language
    }

    fun updateLanguage(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
