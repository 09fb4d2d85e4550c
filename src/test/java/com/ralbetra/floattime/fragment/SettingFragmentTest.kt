/*
 * Robolectric tests that drive the settings screen of HomeActivity against the local sites of
 * LocalServers. Each test opens the settings tab, clicks or toggles views, then checks stored
 * settings, global flags, shown dialogs and started activities. setUp points the site list at the
 * local HTTP site before every test. tearDown puts back the global accuracy, haptic and sync-delay
 * values that toggles and clicks change.
 */
package com.ralbetra.floattime.fragment

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.ui.HostFragment
import app.ui.SiteImportPage
import app.util2.AppSettings
import app.util2.hapticEnabled
import app.util2.TimeFormatter
import app.util2.readSetting
import app.util2.writeSetting
import com.google.gson.Gson
import com.ralbetra.floattime.HomeActivity
import com.ralbetra.floattime.LocalServers
import com.ralbetra.floattime.LocalServers.httpSite
import com.ralbetra.floattime.LocalServers.lastToast
import com.ralbetra.floattime.LocalServers.ntpSite
import com.ralbetra.floattime.LocalServers.waitFor
import com.ralbetra.floattime.R
import com.ralbetra.floattime.data.SiteInfo
import com.ralbetra.floattime.utils.SiteHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SyncConfig

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    /**
     * The shared SiteHelper singleton, so its state carries across tests; tests that confirm
     * dialogs set selectedIndex themselves.
     */
    private val helper = SiteHelper.instance
    private lateinit var activity: HomeActivity

    @Before
    fun setUp() {
        LocalServers.useLocalSites(httpSite)
    }

    @After
    fun tearDown() {
        // Restores the globals the switch and interval tests flip, so the next test starts with
        // accurate ms on, haptics on and a 60000 ms sync delay.
        TimeFormatter.accurateMs = true
        hapticEnabled = true
        SyncConfig.syncDelay = 60000
    }

    /**
     * Starts HomeActivity, clicks the settings tab and flushes transactions so settingFragment has
     * a view. It also sets the activity field that shown() reads, so every test calls it before
     * looking up dialogs.
     */
    private fun openSettings(): View {
        activity = LocalServers.startHome()
        activity.findViewById<View>(R.id.rb_settings).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        return activity.settingFragment.requireView()
    }

    private fun View.switch(id: Int) = findViewById<SwitchCompat>(id)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Flushes fragment transactions and idles the main looper so posted work that shows a dialog
     * has run. It then finds the dialog by the tag equal to its class simple name; if none was
     * added, the cast to the non-null T fails the test.
     */
    private inline fun <reified T : DialogFragment> shown(): T {
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(T::class.java.simpleName) as T
    }

    @Test
    fun theSwitchesShowAndStoreTheirSettings() {
        // Written before the screen opens, so the switches must read these values when the
        // fragment starts; enable_platform false shows as sw_save_type unchecked.
        writeSetting("enable_platform", false)
        writeSetting("time_accurate_ms", false)
        writeSetting("enable_float_net_delay", true)
        writeSetting("enable_auto_sync", false)
        val view = openSettings()
        val expected = mapOf(
            R.id.sw_float_permission to false, R.id.sw_save_type to false, R.id.sw_save_xy to true,
            R.id.sw_accurate to false, R.id.sw_haptic to true, R.id.sw_check_config to true, R.id.sw_sync to false,
            R.id.sw_float_net_delay to true, R.id.sw_net_delay to true
        )
        // Mapping every id to its actual state and comparing whole maps reports all wrong switches
        // in one failure.
        assertEquals(expected, expected.mapValues { view.switch(it.key).isChecked })

        val stored = mapOf(
            R.id.sw_save_type to "enable_platform", R.id.sw_save_xy to "enable_location", R.id.sw_accurate to "time_accurate_ms",
            R.id.sw_haptic to "enable_haptic", R.id.sw_check_config to "enable_check_config", R.id.sw_sync to "enable_auto_sync",
            R.id.sw_float_net_delay to "enable_float_net_delay", R.id.sw_net_delay to "NET_DELAY"
        )
        // Each toggle must store the new state under its key. The default passed to readSetting is
        // the opposite state, so a switch that writes nothing fails. For example, sw_accurate goes
        // from false to true and readSetting("time_accurate_ms", false) must return true.
        for ((id, key) in stored) {
            view.switch(id).toggle()
            assertEquals(key, view.switch(id).isChecked, readSetting(key, !view.switch(id).isChecked))
        }
        // The toggles also drive the globals: accurate ms went from off to on and haptics from on
        // to off.
        assertTrue(TimeFormatter.accurateMs)
        assertFalse(hapticEnabled)

        // the overlay permission is asked of the system
        view.switch(R.id.sw_float_permission).toggle()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun theSyncIntervalCyclesAndTheTextSizeStaysInItsRange() {
        val view = openSettings()
        // Each click must set SyncConfig.syncDelay and store the same value under sync_delay. Six
        // clicks give the cycle 1, 5, 10, 20, 30, 60 s, and the label shows the last value.
        val seconds = (1..6).map {
            view.findViewById<View>(R.id.tv_switch_sync_delay).performClick()
            assertEquals(SyncConfig.syncDelay, readSetting("sync_delay", 0L))
            SyncConfig.syncDelay / 1000
        }
        assertEquals(listOf(1L, 5L, 10L, 20L, 30L, 60L), seconds)
        assertEquals("点击修改同步间隔 (60s)", view.text(R.id.tv_switch_sync_delay))

        // From 29, two clicks on add reach 30 and stop, so 30 is the top. From 11, two clicks on
        // subtract reach 10 and stop, so 10 is the bottom.
        writeSetting("float_text_size", 29)
        repeat(2) { view.findViewById<View>(R.id.iv_add_text_size).performClick() }
        assertEquals(30, AppSettings.getFloatTextSize())
        assertEquals("30", view.text(R.id.tv_text_size))
        writeSetting("float_text_size", 11)
        repeat(2) { view.findViewById<View>(R.id.iv_subtract_text_size).performClick() }
        assertEquals(10, AppSettings.getFloatTextSize())

        assertEquals("1.0", view.text(R.id.tv_version))
        assertEquals(View.GONE, view.findViewById<View>(R.id.iv_new_version).visibility)
    }

    @Test
    fun restoringTheDefaultListBringsBackTheBuiltInSitesAndRestartsHome() {
        val view = openSettings()
        // Restoring asks for confirmation first. Confirming replaces helper.sites with the
        // built-in list, starts a fresh HomeActivity and finishes the current one.
        view.findViewById<View>(R.id.rl_default).performClick()
        val dialog = shown<app.ui.BaseDialogFragment>()
        assertEquals("是否恢复默认时间列表？", dialog.requireView().text(R.id.tv_content))
        helper.selectedIndex = 99 // nothing goes out to the built-in sites
        dialog.requireView().findViewById<View>(R.id.tv_btn_right).performClick()
        assertEquals(helper.builtInSites(), helper.sites)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun importListsTheBuiltInSitesAndAddsATappedOne() {
        val builtIn = helper.builtInSites()
        // The local list holds httpSite and the first built-in site, so row 0 is already present
        // and row 1 is not.
        LocalServers.useLocalSites(httpSite, builtIn[0])
        val view = openSettings()
        view.findViewById<View>(R.id.iv_import).performClick()
        val host = shown<HostFragment>()
        host.childFragmentManager.executePendingTransactions()
        val rows = (host.childFragmentManager.fragments.single() as SiteImportPage).requireView()
            .findViewById<RecyclerView>(R.id.rv_sites)
        assertEquals(builtIn.size, rows.adapter!!.itemCount)
        fun icon(row: Int) = shadowOf(rows.getChildAt(row).findViewById<ImageView>(R.id.iv_import).drawable).createdFromResId
        assertEquals(listOf(builtIn[0].name, builtIn[1].name), (0..1).map { rows.getChildAt(it).text(R.id.tv_name) })
        // The row tag is 1 for a site already in the list and 0 for one that is not; the icon
        // follows as a check circle or an add sign.
        assertEquals(listOf(1, 0), (0..1).map { rows.getChildAt(it).tag })
        assertEquals(R.drawable.ic_check_circle, icon(0))
        assertEquals(R.drawable.ic_add, icon(1))

        // Two taps on row 1 add its site only once, appended after the existing two, and the saved
        // list matches.
        repeat(2) { rows.getChildAt(1).performClick() }
        assertEquals(listOf(httpSite, builtIn[0], builtIn[1]), helper.parse(readSetting("sites", "")))
        assertEquals(1, rows.getChildAt(1).tag)
        assertEquals(R.drawable.ic_check_circle, icon(1))

        // Closing the host removes it from the activity's fragment manager.
        host.requireView().findViewById<View>(R.id.tv_close).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        assertFalse(host.isAdded)
    }

    @Test
    fun netImportAddsTheSitesOfAListAtAnAddressThatAreNotThereYet() {
        // The served list has three sites but httpSite is already present, so only newSite and
        // ntpSite are new; the success toast therefore counts 2.
        val newSite = SiteInfo("新的", LocalServers.url("/new"))
        LocalServers.files["/list.json"] = Gson().toJson(listOf(httpSite, newSite, ntpSite)).toByteArray()
        val view = openSettings()
        view.findViewById<View>(R.id.iv_import_from_net).performClick()
        val dialog = shown<app.ui.NetImportDialog>().requireView()
        fun import(address: String) {
            dialog.findViewById<EditText>(R.id.et_url).setText(address)
            dialog.findViewById<View>(R.id.tv_btn_right).performClick()
        }

        import("  ")
        // A blank address is refused with a toast before any request.
        assertEquals("请输入时间列表的网址", lastToast())
        import(LocalServers.url("/missing.json"))
        // The request runs on its own thread and answers on the main thread, so the test polls for
        // the toast. A failed fetch leaves the list as it was.
        waitFor { lastToast() == "导入失败" }
        assertEquals(listOf(httpSite), helper.sites)

        // Counts requests to path "/" before the import; a successful import must lead to exactly
        // one more.
        val syncs = LocalServers.hits["/"] ?: 0
        import(LocalServers.url("/list.json"))
        waitFor { lastToast() == "导入了2个站点" }
        assertEquals(listOf(httpSite, newSite, ntpSite), helper.sites)
        assertEquals(helper.sites, helper.parse(readSetting("sites", "")))
        waitFor { LocalServers.hits["/"] == syncs + 1 }
    }

    @Test
    fun privacyShowsTheStatementInTheMessageDialog() {
        val view = openSettings()
        view.findViewById<View>(R.id.rl_private).performClick()
        val dialog = shown<app.ui.BaseDialogFragment>()
        assertEquals(activity.getString(R.string.privacy), dialog.requireView().text(R.id.tv_content))
        // The privacy message has only the right button; the left one is hidden.
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.tv_btn_left).visibility)
        dialog.requireView().findViewById<View>(R.id.tv_btn_right).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        // Pressing the right button dismisses the dialog.
        assertFalse(dialog.isAdded)
    }
}
