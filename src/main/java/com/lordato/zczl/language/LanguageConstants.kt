/*
 * Names the preferences file and key under which the chosen locale is saved.
 */
package com.lordato.zczl.language

object LanguageConstants {

    /** SharedPreferences的文件名  */
    const val SP = "language_SP"

    /** SharedPreferences的key值  */
    const val LOCALE_LANGUAGE = "locale_language"
}
