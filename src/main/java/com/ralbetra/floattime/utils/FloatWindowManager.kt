package com.ralbetra.floattime.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * The overlay-window permission that the float window needs.
 */
class FloatWindowManager private constructor() {
    /** Told the answer when the permission is asked for while it is granted already. */
    var permissionListener: ((Boolean) -> Unit)? = null

    fun checkPermission(context: Context) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /** Opens the system's overlay-permission screen for this package unless it is granted already. */
    fun requestPermission(activity: Activity) {
        if (checkPermission(activity)) {
            permissionListener?.invoke(true)
        } else {
            // The result isn't reported. checkPermission must be asked again when the user
            // returns, and permissionListener isn't told.
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
            )
        }
    }

    companion object {
        /**
         * Made once, on first use. lazy synchronizes by default.
         */
        val instance by lazy { FloatWindowManager() }
    }
}
