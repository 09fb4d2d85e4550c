/*
 * Exercises HomeActivity and its time tab against a reachable local HTTP site and an address
 * nothing listens on. It covers tab switching and the night-mode restart, syncing a tapped site
 * and the saved platform index, swipe-to-delete behind a confirm dialog, and drag reordering.
 * setUp saves these two sites first, so grid rows 0 and 1 are the HTTP site and the unreachable
 * one. The swipe and drag tests call the grid's ListTouchHelper directly instead of simulating
 * gestures.
 */
package com.ralbetra.floattime

import android.content.pm.ShortcutManager
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseDialogFragment
import app.util2.AppSettings
import app.util2.readSetting
import app.util2.writeSetting
import com.ralbetra.floattime.LocalServers.httpSite
import com.ralbetra.floattime.LocalServers.waitFor
import com.ralbetra.floattime.data.SiteInfo
import com.ralbetra.floattime.utils.SiteHelper
import com.ralbetra.floattime.utils.list.ListTouchHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * Binding port 0 takes a free port, and closing the socket at once leaves that port without a
     * listener, so syncing this site is expected to fail.
     */
    private val unreachable = SiteInfo("关闭的", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")

    @Before
    fun setUp() {
        LocalServers.useLocalSites(httpSite, unreachable)
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun opensOnTheTimeTabSwitchesTabsAndRestartsOnNightMode() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = controller.get()
        // Home opens on the time tab with the settings fragment not yet added, under a light
        // status bar.
        assertTrue(activity.timeFragment.isVisible)
        assertFalse(activity.settingFragment.isAdded)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)

        activity.findViewById<View>(R.id.rb_settings).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.settingFragment.isVisible)
        assertTrue(activity.timeFragment.isHidden)
        val settingView = activity.settingFragment.view
        activity.findViewById<View>(R.id.rb_time).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.timeFragment.isVisible)
        assertTrue(activity.settingFragment.isHidden)
        // Switching back hides the settings fragment rather than replacing it, so its view is the
        // same instance.
        assertTrue(settingView === activity.settingFragment.view)

        // Night qualifiers plus a delivered configuration change clear the light status bar flag,
        // and the activity relaunches itself and finishes.
        RuntimeEnvironment.setQualifiers("+night")
        controller.configurationChange(Configuration(activity.resources.configuration))
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == 0)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theTimeTabShowsTheSelectedSiteAndSyncsATappedOne() {
        val activity = LocalServers.startHome()
        assertEquals(httpSite.name, activity.text(R.id.tv_name))
        // The offset row shows the delay text with a non-negative ms count; the message argument
        // prints the actual text on failure.
        assertTrue(activity.text(R.id.tv_offset), activity.text(R.id.tv_offset).matches(Regex("延迟\\d+ms")))
        assertTrue(activity.text(R.id.tv_time).matches(Regex("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}")))
        val grid = activity.findViewById<RecyclerView>(R.id.rv_time)
        // Reads which drawable resource built a row's background: the selected row uses the
        // unpressed drawable, the other row the pressed one.
        fun background(row: Int) = shadowOf(grid.getChildAt(row).findViewById<RelativeLayout>(R.id.rl_item_bg).background).createdFromResId
        assertEquals(listOf(httpSite.name, unreachable.name), (0..1).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_name).text })
        assertEquals(R.drawable.bg_btn_item_unpress, background(0))
        assertEquals(R.drawable.bg_btn_item_press, background(1))

        // A tap on row 1 starts a sync at once, so ready is false. Once the sync ends, the
        // selection, saved last platform, name, failure text, row background and the single
        // shortcut all follow the unreachable site.
        grid.getChildAt(1).performClick()
        assertFalse(activity.timeFragment.ready)
        waitFor { activity.timeFragment.ready }
        assertEquals(1, SiteHelper.instance.selectedIndex)
        assertEquals(1, AppSettings.getLastPlatform())
        assertEquals(unreachable.name, activity.text(R.id.tv_name))
        assertEquals("同步失败", activity.text(R.id.tv_offset))
        assertEquals(R.drawable.bg_btn_item_unpress, background(1))
        val shortcut = activity.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single()
        assertEquals(unreachable.name, shortcut.shortLabel)

        // Refresh also clears ready until its sync completes.
        activity.findViewById<View>(R.id.iv_refresh).performClick()
        assertFalse(activity.timeFragment.ready)
        waitFor { activity.timeFragment.ready }

        // with the platform not saved, the tapped site is still the one shown
        writeSetting("enable_platform", false)
        // The grid row clicked has index 1 but the shown name stays the unreachable site's.
        grid.getChildAt(1).performClick()
        waitFor { activity.timeFragment.ready }
        assertEquals(unreachable.name, activity.text(R.id.tv_name))
    }

    /** The swipe and drag callback that TimeFragment gave the grid. */
    private fun touchHelper(grid: RecyclerView) = ItemTouchHelper::class.java.getDeclaredField("mCallback")
        .apply { isAccessible = true }.get(grid.getItemDecorationAt(0)) as ListTouchHelper

    private fun swipe(activity: HomeActivity, row: Int): BaseDialogFragment {
        val grid = activity.findViewById<RecyclerView>(R.id.rv_time)
        // touchHelper reads ItemTouchHelper's private mCallback from the grid's first item
        // decoration. Calling onSwiped skips the gesture, and the confirm dialog appears under the
        // tag BaseDialogFragment.
        touchHelper(grid).onSwiped(grid.findViewHolderForAdapterPosition(row)!!, ItemTouchHelper.LEFT)
        activity.supportFragmentManager.executePendingTransactions()
        val dialog = activity.supportFragmentManager.findFragmentByTag("BaseDialogFragment") as BaseDialogFragment
        assertEquals("是否删除？", dialog.requireView().findViewById<TextView>(R.id.tv_content).text)
        return dialog
    }

    /**
     * Parses the list saved under the sites key, to check what was persisted rather than the
     * in-memory list.
     */
    private fun savedSites() = SiteHelper.instance.parse(readSetting("sites", ""))

    @Test
    fun aSwipedSiteGoesOnlyWhenTheDeleteIsConfirmed() {
        val activity = LocalServers.startHome()
        // The left button cancels: the dialog is gone and both sites remain.
        swipe(activity, 1).requireView().findViewById<View>(R.id.tv_btn_left).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        assertNull(activity.supportFragmentManager.findFragmentByTag("BaseDialogFragment"))
        assertEquals(2, SiteHelper.instance.sites.size)

        // dragged down past a third of its height, the dialog closes and the row stays
        val dialog = swipe(activity, 1)
        val root = dialog.getRootView()
        // Down at y=100, then move and up at y=2000, a 1900 px pull down on the dialog's root
        // view.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 2000f, MotionEvent.ACTION_UP to 2000f)) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
        }
        activity.supportFragmentManager.executePendingTransactions()
        assertFalse(dialog.isAdded)
        assertEquals(listOf(httpSite, unreachable), savedSites())

        // The right button confirms: the site leaves the in-memory list, the saved list and the
        // adapter.
        swipe(activity, 1).requireView().findViewById<View>(R.id.tv_btn_right).performClick()
        assertEquals(listOf(httpSite), SiteHelper.instance.sites)
        assertEquals(listOf(httpSite), savedSites())
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rv_time).adapter!!.itemCount)
    }

    @Test
    fun draggingASiteReordersAndSavesTheList() {
        val activity = LocalServers.startHome()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_time)
        // onMove from row 0 to row 1 swaps the two sites in memory and in storage.
        touchHelper(grid).onMove(grid, grid.findViewHolderForAdapterPosition(0)!!, grid.findViewHolderForAdapterPosition(1)!!)
        assertEquals(listOf(unreachable, httpSite), SiteHelper.instance.sites)
        assertEquals(listOf(unreachable, httpSite), savedSites())

        // the selected site moved, and stays the one that is synced and shown
        activity.findViewById<View>(R.id.iv_refresh).performClick()
        waitFor { activity.timeFragment.ready }
        assertEquals(httpSite.name, activity.text(R.id.tv_name))
        // The saved platform index follows the selected HTTP site to its new position 1.
        assertEquals(1, AppSettings.getLastPlatform())
    }
}
