/*
 * Hosts the home screen's fragments and drives SiteHelper through the activity lifecycle.
 * switchFragment keeps each fragment it has shown inside R.id.fl_container and hides or shows them
 * rather than replacing them, so each one keeps its state. onStart starts SiteHelper. onDestroy
 * stops SiteHelper only when FloatService is not running, and removes the pending checkConfig
 * callback. A configuration change relaunches the activity, and onResume passes an actionId extra
 * on to timeFragment.
 */
package com.ralbetra.floattime

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralbetra.floattime.base.BaseActivity
import com.ralbetra.floattime.fragment.SettingFragment
import com.ralbetra.floattime.fragment.TimeFragment
import com.ralbetra.floattime.utils.CommonUtil
import com.ralbetra.floattime.utils.SiteHelper
import com.ralbetra.floattime.utils.createTask
import com.gyf.immersionbar.ImmersionBar

class HomeActivity : BaseActivity() {
    // 当前Fragment界面
    private var currentFragment: Fragment? = null
    lateinit var timeFragment: TimeFragment
    lateinit var settingFragment: SettingFragment
    /**
     * When run, this schedules SiteHelper's configCheckTask through CommonUtil after 2000 ms;
     * onDestroy removes this task, checkConfig itself, from CommonUtil's callbacks.
     */
    val checkConfig = createTask {
        SiteHelper.instance.run { CommonUtil.postDelayed(2000L, configCheckTask) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateStatusBarStyle()
        // Starts a fresh HomeActivity and finishes this one, so the new instance is built under
        // the new configuration; the custom transition replaces the default animation.
        startActivity(Intent(this, HomeActivity::class.java))
        overridePendingTransition(R.anim.translate_no_animation, R.anim.translate_to_right)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!FloatService.isRunning) {
            SiteHelper.instance.stop()
        }
        CommonUtil.removeCallbacks(checkConfig)
    }

    override fun onResume() {
        super.onResume()
        // A value of -1 means no shortcut was passed. The extra is removed after use so that a
        // later onResume with the same intent does not apply the shortcut again.
        val id = intent?.getIntExtra("actionId", -1) ?: -1
        if (id != -1) {
            timeFragment.arguments = Bundle().apply { putInt("shortcutData", id) }
            intent.removeExtra("actionId")
        }
    }

    override fun onStart() {
        super.onStart()
        SiteHelper.instance.start()
    }

    override fun onStop() {
        super.onStop()
    }

    fun switchFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        if (currentFragment == null) {
            // first page
            transaction.add(R.id.fl_container, fragment)
            transaction.commit()
        } else {
            // Selecting the fragment that is already shown returns before committing, and
            // currentFragment is left unchanged.
            if (currentFragment == fragment) return
            if (!fragment.isAdded) {
                // replace current fragment
                transaction.hide(currentFragment!!)
                transaction.add(R.id.fl_container, fragment)
                transaction.commit()
            } else {
                // show target fragment and hide current fragment
                transaction.hide(currentFragment!!)
                transaction.show(fragment)
                transaction.commit()
            }
        }
        currentFragment = fragment
    }

    fun updateStatusBarStyle() {
        // Keeps only the night bits of uiMode. UI_MODE_NIGHT_YES gives light status bar text (dark
        // font off); any other value, including undefined, gives dark text.
        val mode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (mode) {
            Configuration.UI_MODE_NIGHT_YES -> ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init()
            else -> ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init()
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
