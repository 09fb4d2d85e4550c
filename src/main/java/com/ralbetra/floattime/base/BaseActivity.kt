/*
 * Builds the app's single main screen. onCreate is final, so every subclass gets the same layout,
 * immersive status bar, two fragments and bottom radio navigation. It then starts an update check
 * and runs checkConfig unless the enable_check_config setting is false. It casts itself to
 * HomeActivity to reach the fragment fields and switching, so it only works when the concrete
 * activity is HomeActivity.
 */
package com.ralbetra.floattime.base

import android.content.res.Configuration
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import app.util2.AppSettings
import app.util2.UpdateChecker
import app.util2.readSetting
import com.blankj.utilcode.util.ClickUtils
import com.gyf.immersionbar.ImmersionBar
import com.ralbetra.floattime.HomeActivity
import com.ralbetra.floattime.NewVersionVisibilityAction
import com.ralbetra.floattime.R
import com.ralbetra.floattime.fragment.SettingFragment
import com.ralbetra.floattime.fragment.TimeFragment
import com.ralbetra.floattime.utils.CommonUtil
import settings.BottomNavListener

abstract class BaseActivity : AppCompatActivity() {

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // 初始化状态栏
        ImmersionBar.with(this)
            .init()
        (this@BaseActivity as HomeActivity).run {
            // 初始化各个页面
            timeFragment = TimeFragment()
            settingFragment = SettingFragment()
            updateStatusBarStyle()
            // Both fragments are assigned above first so switchFragment has its target, and the
            // time page is shown at start.
            switchFragment(timeFragment)
            // The negative scale makes each tab button shrink a little while pressed.
            ClickUtils.applyPressedViewScale(findViewById<RadioButton>(R.id.rb_time), -0.1f)
            ClickUtils.applyPressedViewScale(findViewById<RadioButton>(R.id.rb_settings), -0.1f)
            findViewById<RadioGroup>(R.id.rg_bottom).setOnCheckedChangeListener(BottomNavListener(this))
        }

        UpdateChecker.checkUpdate(true)
        UpdateChecker.onFinished = NewVersionVisibilityAction(this as HomeActivity)
        // The check also runs when the setting was never saved, since it defaults to true.
        if (AppSettings.instance.readSetting("enable_check_config", true)) {
            CommonUtil.execute((this as HomeActivity).checkConfig)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return super.onSupportNavigateUp()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
