/*
 * Holds one update-check result; every field has a default, so absent values become empty, zero or
 * false.
 */
package com.ralbetra.floattime.data

data class CheckUpdateBean(
    val des: String = "",
    val filename: String = "",
    val md5: String = "",
    val size: Int = 0,
    val updateType: Int = 0,
    val url: String = "",
    val versionCode: Int = 0,
    val versionName: String = "",
    val webUrl: String = "",
    val force: Boolean = false
)
