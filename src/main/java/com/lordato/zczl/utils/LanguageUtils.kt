/*
 * Maps a language code to the app's locale tag; for example, "es" gives "spain", and any unlisted
 * code gives "zh_CN".
 */
package com.lordato.zczl.utils

class LanguageUtils {

    companion object{
        fun getLanguageDes(la:String):String{
            when(la){
                "en" -> return "en_US";
                "fr" -> return "fr";
                "es" -> return "spain";
                else ->return "zh_CN"
            }
        }
    }
}
