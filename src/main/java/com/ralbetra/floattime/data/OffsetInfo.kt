/*
 * Pairs a site name and URL with a Long offset.
 */
package com.ralbetra.floattime.data

data class OffsetInfo(val name: String, val url: String, val offset: Long)
