/*
 * Drives FloatService and HomeActivity's float button through Robolectric against the local test
 * servers. The button starts the service only with overlay permission and after the running sync
 * is ready. The overlay applies the text-size, delay and position settings and keeps ticking, and
 * its close control stops the service. A dynamic shortcut for the last site reopens home and
 * starts the service. setUp saves the default local site list, and tearDown withdraws the overlay
 * permission that some tests grant.
 */
package com.ralbetra.floattime

import android.content.Context
import android.content.pm.ShortcutManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.util2.readSetting
import app.util2.writeSetting
import com.ralbetra.floattime.LocalServers.httpSite
import com.ralbetra.floattime.LocalServers.waitFor
import com.ralbetra.floattime.utils.SiteHelper
import org.junit.After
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        LocalServers.useLocalSites()
    }

    @After
    fun tearDown() {
        ShadowSettings.setCanDrawOverlays(false)
    }

    /**
     * Class name of the next service the activity asked to start, or null; Robolectric removes it
     * from its queue when read.
     */
    private fun startedService(activity: HomeActivity) = shadowOf(activity).nextStartedService?.component?.className

    @Test
    fun theFloatButtonWaitsForTheSyncThenStartsTheServiceWithThePermission() {
        var activity = LocalServers.startHome()
        activity.findViewById<View>(R.id.iv_float).performClick()
        // Without overlay permission the click starts nothing and the activity stays open.
        assertNull(startedService(activity))
        assertFalse(activity.isFinishing)

        ShadowSettings.setCanDrawOverlays(true)
        activity = LocalServers.startHome()
        // A refresh is begun first so the float click lands while a sync is in flight; the service
        // must not start until timeFragment.ready, after which home finishes.
        activity.findViewById<View>(R.id.iv_refresh).performClick()
        activity.findViewById<View>(R.id.iv_float).performClick()
        assertNull(startedService(activity))
        waitFor { activity.timeFragment.ready }
        assertEquals(FloatService::class.java.name, startedService(activity))
        assertTrue(activity.isFinishing)
    }

    private fun floatView(): View {
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The overlay is the one attached window view holding the close control; single fails if a
        // window from an earlier service is still attached.
        return Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.single { it.findViewById<View>(R.id.tv_close) != null }
    }

    private fun drag(view: View, dx: Float, dy: Float) {
        // Down at (100,100), then move and up at (100+dx,100+dy), so the whole gesture moves by
        // exactly (dx,dy).
        for ((action, step) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100 + dx * step, 100 + dy * step, 0))
        }
    }

    @Test
    fun theFloatViewTicksFollowsTheSettingsAndClosesFromItsControl() {
        // The settings are written before create, and the assertions expect them applied as soon
        // as create returns.
        writeSetting("float_text_size", 22)
        writeSetting("enable_float_net_delay", true)
        // The shared site list is cut to the HTTP site and that site is selected, so the overlay
        // times it.
        SiteHelper.instance.run { sites.clear(); sites += httpSite; selectedIndex = 0 }
        val controller = Robolectric.buildService(FloatService::class.java).create()
        assertTrue(FloatService.isRunning)
        val view = floatView()
        val time = view.findViewById<TextView>(R.id.tv_time)
        assertEquals(22f, time.textSize)
        // The delay label must be the delay text followed by a possibly negative millisecond
        // count.
        assertTrue(view.findViewById<TextView>(R.id.tv_offset).text.matches(Regex("延迟-?\\d+ms")))
        val before = time.text.toString()
        // The real sleep moves the wall clock, and idling the main looper 20 ms lets a scheduled
        // tick run; the test needs both to see the text change.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertTrue(before != time.text.toString())

        view.findViewById<View>(R.id.tv_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Close must make the service stop itself; destroy then clears isRunning and removes the
        // overlay from the window manager.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        assertFalse(FloatService.isRunning)
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.none { it === view })
    }

    @Test
    fun theDraggedPositionIsKeptOnlyWithEnableLocation() {
        writeSetting("float_x", 50)
        writeSetting("float_y", 60)
        var controller = Robolectric.buildService(FloatService::class.java).create()
        var view = floatView()
        // The window opens at the saved 50,60, and a drag by 30,40 gives 80,100 both on the window
        // and in the settings.
        assertEquals(50 to 60, (view.layoutParams as WindowManager.LayoutParams).let { it.x to it.y })
        drag(view, 30f, 40f)
        assertEquals(80 to 100, (view.layoutParams as WindowManager.LayoutParams).let { it.x to it.y })
        assertEquals(80 to 100, readSetting("float_x", 0) to readSetting("float_y", 0))
        controller.destroy()

        // With enable_location off the window starts at 0,0 despite the saved 80,100, the drag
        // moves it to 30,40, and the saved value stays 80,100.
        writeSetting("enable_location", false)
        controller = Robolectric.buildService(FloatService::class.java).create()
        view = floatView()
        assertEquals(0 to 0, (view.layoutParams as WindowManager.LayoutParams).let { it.x to it.y })
        drag(view, 30f, 40f)
        assertEquals(30 to 40, (view.layoutParams as WindowManager.LayoutParams).let { it.x to it.y })
        assertEquals(80 to 100, readSetting("float_x", 0) to readSetting("float_y", 0))
        controller.destroy()
    }

    @Test
    fun theShortcutOfTheLastSiteSyncsAndOpensTheFloatWindow() {
        val activity = LocalServers.startHome()
        // The first home start leaves exactly one dynamic shortcut, for httpSite, carrying its
        // list index 0 as the actionId extra.
        val shortcut = activity.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single()
        assertEquals(httpSite.name, shortcut.shortLabel)
        assertEquals(0, shortcut.intent!!.getIntExtra("actionId", -1))

        ShadowSettings.setCanDrawOverlays(true)
        // Home started from the shortcut's intent syncs and, with permission, starts the service
        // and finishes with no tap.
        val fromShortcut = LocalServers.startHome(intent = shortcut.intent)
        waitFor { startedService(fromShortcut) != null }
        assertTrue(fromShortcut.isFinishing)
    }
}
