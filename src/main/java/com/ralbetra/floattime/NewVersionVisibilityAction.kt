package com.ralbetra.floattime

import android.view.View
import android.widget.ImageView
import settings.SyncConfig

/**
 * Shows the new-version marker only while SyncConfig.hasNewVersion is true. Each call reads the
 * current flag, so it must be invoked again to refresh.
 */
class NewVersionVisibilityAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<ImageView>(R.id.iv_new_version).run {
            visibility = if (SyncConfig.hasNewVersion) View.VISIBLE else View.GONE
        }
    }
}
