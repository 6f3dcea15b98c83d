/*
 * Holds one site record, its project and two flags, with every field carried as a non-null String.
 */
package com.lordato.zczl.okhttp.response

data class StirSiteResponse(val id: String,
                            val sitename: String,
                            val projectname: String,
                            val projectid: String,
                            val iscurrent: String,
                            val issitemaster: String)
