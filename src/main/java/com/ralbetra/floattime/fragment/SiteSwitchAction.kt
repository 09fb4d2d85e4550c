/*
 * When invoked with a dialog, it resets SiteHelper against the setting screen's activity,
 * refreshes it, closes the dialog and relaunches HomeActivity in place of the current activity.
 */
package com.ralbetra.floattime.fragment

import android.content.Intent
import com.ralbetra.floattime.HomeActivity
import com.ralbetra.floattime.R
import com.ralbetra.floattime.utils.SiteHelper
import app.ui.BaseDialogFragment

class SiteSwitchAction(private val fragment: SettingFragment) : (BaseDialogFragment) -> Unit {
    override fun invoke(dialog: BaseDialogFragment) {

        val instance = SiteHelper.instance
        val activity = fragment.baseActivity

        instance.activity = activity
        instance.sites.clear()
        instance.refresh()

        dialog.dismiss()

        // The transition is overridden right after startActivity so the given animations apply to
        // this switch.
        fragment.baseActivity.apply {
            startActivity(Intent(this, HomeActivity::class.java))
            overridePendingTransition(R.anim.activity_pull_out_no, R.anim.bottom_out)
            finish()
        }
    }

}
