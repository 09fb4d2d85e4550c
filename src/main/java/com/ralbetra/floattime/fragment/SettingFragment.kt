/*
 * Settings screen whose switches mirror stored preferences and the float-window permission, with
 * every user action delegated to listener objects that receive this fragment and an index.
 * refreshSettings rereads all switch states and the version marker; it runs on each onResume and
 * whenever the fragment is shown again through onHiddenChanged, since a fragment revealed by show
 * is not resumed again. initListeners wires the click targets and text size controls once.
 * FragmentClickListener takes indices 0 to 4, FragmentCheckedListener 0 to 8, and TextSizeListener
 * 0 for add and 1 for subtract.
 */
package com.ralbetra.floattime.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClickUtils
import com.ralbetra.floattime.R
import com.ralbetra.floattime.utils.FloatWindowManager
import fragments.BaseFragment
import kotlin.jvm.internal.Ref
import app.fragment.listener.FragmentCheckedListener
import app.fragment.listener.FragmentClickListener
import app.fragment.listener.TextSizeListener
import settings.PrivacyClickListener
import settings.SyncConfig
import app.util2.AppSettings
import app.util2.readSetting

class SettingFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    /**
     * Only becoming visible triggers a reload; hiding does nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            refreshSettings()
        }
    }

    override fun onResume() {
        super.onResume()
        //重新获取一次权限状态
        refreshSettings()
    }

    override fun initView() {

    }

    override fun initListeners() {

        FloatWindowManager.instance.apply {
            // The isGranted argument is ignored; the switch is set from a fresh checkPermission
            // call against baseActivity.
            permissionListener = { isGranted ->
               requireView().findViewById<SwitchCompat>(R.id.sw_float_permission).isChecked =
                    FloatWindowManager.instance.checkPermission(
                        baseActivity
                    )
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_check_update).setOnClickListener(
            FragmentClickListener(this,0)
        )

        requireView().findViewById<RelativeLayout>(R.id.rl_default).setOnClickListener(
            FragmentClickListener(this,1)
        )

        // The delay is stored in milliseconds and shown in seconds, e.g. 5000 becomes "5s"; this
        // label is set only here, not in refreshSettings.
        requireView().findViewById<TextView>(R.id.tv_switch_sync_delay).text = "点击修改同步间隔 (${SyncConfig.syncDelay / 1000}s)"
        requireView().findViewById<TextView>(R.id.tv_switch_sync_delay).setOnClickListener(
            FragmentClickListener(this,2)
        )

        //获取较大的点击范围
        ClickUtils.expandClickArea(requireView().findViewById<ImageView>(R.id.iv_import), 20)
        requireView().findViewById<ImageView>(R.id.iv_import).setOnClickListener(
            FragmentClickListener(this,3)
        )

        requireView().findViewById<ImageView>(R.id.iv_import_from_net).setOnClickListener(
            FragmentClickListener(this,4)
        )

        requireView().findViewById<RelativeLayout>(R.id.rl_private).setOnClickListener(PrivacyClickListener.INSTANCE)

        // One mutable box shared by both TextSizeListener instances, so add and subtract step the
        // same current value, seeded from AppSettings.getFloatTextSize.
        val textSize = Ref.IntRef()
        textSize.element = AppSettings.getFloatTextSize()
        // Like the sync label, the size text is written once here and is not refreshed by
        // refreshSettings.
        requireView().findViewById<TextView>(R.id.tv_text_size)
            .text = textSize.element.toString()

        requireView().findViewById<ImageView>(R.id.iv_add_text_size)
            .setOnClickListener(TextSizeListener(textSize,this,0))

        requireView().findViewById<ImageView>(R.id.iv_subtract_text_size)
            .setOnClickListener(TextSizeListener(textSize,this,1))

    }

    /**
     * Each switch gets its state first and its listener second. On the first call no listener is
     * attached yet, so restoring states fires nothing; on later calls the listener from the
     * previous call is still attached when isChecked is assigned, so a changed stored value does
     * reach it before it is replaced.
     */
    private fun refreshSettings() {
        requireView().findViewById<SwitchCompat>(R.id.sw_float_permission).isChecked =
            FloatWindowManager.instance.checkPermission(baseActivity)

        requireView().findViewById<SwitchCompat>(R.id.sw_float_permission).setOnCheckedChangeListener(
            FragmentCheckedListener(this,0)
        )

        requireView().findViewById<SwitchCompat>(R.id.sw_save_type).isChecked =
            AppSettings.isPlatformEnabled()
        requireView().findViewById<SwitchCompat>(R.id.sw_save_type).setOnCheckedChangeListener(
            FragmentCheckedListener(this,1)
        )

        requireView().findViewById<SwitchCompat>(R.id.sw_save_xy).isChecked =
            AppSettings.isLocationEnabled()
        requireView().findViewById<SwitchCompat>(R.id.sw_save_xy).setOnCheckedChangeListener(
            FragmentCheckedListener(this,2)
        )

        // The second argument of readSetting is the value used when nothing is stored: every
        // switch read this way defaults to on except enable_float_net_delay.
        requireView().findViewById<SwitchCompat>(R.id.sw_accurate).isChecked =
            AppSettings.readSetting("time_accurate_ms", true)
        requireView().findViewById<SwitchCompat>(R.id.sw_accurate).setOnCheckedChangeListener(
            FragmentCheckedListener(this,3)
        )

        requireView().findViewById<SwitchCompat>(R.id.sw_haptic).isChecked =
            AppSettings.readSetting("enable_haptic", true)

        requireView().findViewById<SwitchCompat>(R.id.sw_haptic).setOnCheckedChangeListener(
            FragmentCheckedListener(this,4)
        )

        requireView().findViewById<SwitchCompat>(R.id.sw_check_config).isChecked =
            AppSettings.readSetting("enable_check_config", true)
        requireView().findViewById<SwitchCompat>(R.id.sw_check_config).setOnCheckedChangeListener(
            FragmentCheckedListener(this,5)
        )

        requireView().findViewById<SwitchCompat>(R.id.sw_sync).isChecked =
            AppSettings.readSetting("enable_auto_sync", true)

        requireView().findViewById<SwitchCompat>(R.id.sw_sync).setOnCheckedChangeListener(
            FragmentCheckedListener(this,6)
        )

        requireView().findViewById<SwitchCompat>(R.id.sw_float_net_delay).isChecked =
            AppSettings.readSetting("enable_float_net_delay", false)

        requireView().findViewById<SwitchCompat>(R.id.sw_float_net_delay).setOnCheckedChangeListener(
            FragmentCheckedListener(this,7)
        )

        requireView().findViewById<SwitchCompat>(R.id.sw_net_delay).isChecked =
            AppSettings.readSetting("NET_DELAY", true)


        requireView().findViewById<SwitchCompat>(R.id.sw_net_delay).setOnCheckedChangeListener(
            FragmentCheckedListener(this,8)
        )



        // The version name comes from the installed package, not from any setting.
        requireView().findViewById<TextView>(R.id.tv_version).text = AppUtils.getAppVersionName()
        // The new version dot follows SyncConfig.hasNewVersion.
        requireView().findViewById<ImageView>(R.id.iv_new_version).visibility =
            if (SyncConfig.hasNewVersion) View.VISIBLE else View.GONE
    }

}
