/*
 * Logging detail levels, declared in order from NONE to BODY.
 */
package com.lordato.zczl.okhttp.logging

enum class Level {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
