/*
 * An error callback that ignores every throwable it receives.
 */
package com.ralbetra.floattime.utils

object CreateTaskErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        // do nothing
    }
}
