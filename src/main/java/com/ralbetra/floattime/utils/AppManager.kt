/*
 * Keeps one shared, lazily created stack of activities that callers push onto and remove from.
 */
package com.ralbetra.floattime.utils

import android.app.Activity
import java.util.Stack

class AppManager private constructor() {

    val activities: Stack<Activity> = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activities.push(activity)
    }

    fun finishActivity(activity: Activity) {
        // Removes only the first matching entry, wherever it sits in the stack.
        activities.remove(activity)
    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppManager() }
    }
}
