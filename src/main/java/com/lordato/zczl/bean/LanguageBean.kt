/*
 * Serializable pair of an optional short code and its Locale.
 */
package com.lordato.zczl.bean

import java.io.Serializable
import java.util.Locale

class LanguageBean (var acronym:String?, var locale:Locale):Serializable{}
