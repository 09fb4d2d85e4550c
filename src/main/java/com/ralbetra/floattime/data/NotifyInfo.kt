/*
 * Bundles a notification's texts, title, gravity string and shake and show flags into one
 * immutable value.
 */
package com.ralbetra.floattime.data

data class NotifyInfo(
    val leftText: String,
    val notify: String,
    val rightText: String,
    val shake: Boolean,
    val show: Boolean,
    val gravity: String,
    val title: String
)
