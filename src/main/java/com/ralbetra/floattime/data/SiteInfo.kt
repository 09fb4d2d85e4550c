/*
 * Describes a site by name and URL; ntp defaults to false.
 */
package com.ralbetra.floattime.data

data class SiteInfo(val name: String = "", val url: String = "", val ntp: Boolean = false)
