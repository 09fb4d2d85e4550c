/*
 * Sets up process-wide state when the application starts and keeps AppManager in step with each
 * activity's lifetime. onCreate publishes the instance, initializes the utility library, makes
 * night mode follow the system, registers the tracker and stores itself as AppContext's context.
 * The tracker adds each activity to AppManager when it is created and calls finishActivity on it
 * when it is destroyed.
 */
package com.ralbetra.floattime

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import com.blankj.utilcode.util.Utils
import com.ralbetra.floattime.utils.AppManager
import core.AppContext

class App : Application() {

    private val activityCallbacks = ActivityLifecycleTracker()

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        registerActivityLifecycleCallbacks(activityCallbacks)
        AppContext.Holder.instance.context = this
    }

    private class ActivityLifecycleTracker : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            AppManager.instance.addActivity(activity)
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            AppManager.instance.finishActivity(activity)
        }
    }

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException
         * because it is lateinit.
         */
        lateinit var instance: App
    }
}
