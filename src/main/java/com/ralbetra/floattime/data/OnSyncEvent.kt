/*
 * Carries one mutable ready flag that can change after construction.
 */
package com.ralbetra.floattime.data

data class OnSyncEvent(var ready: Boolean)
