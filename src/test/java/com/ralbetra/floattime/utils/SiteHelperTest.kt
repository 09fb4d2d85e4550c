/*
 * Robolectric tests of SiteHelper's time sync and site-list storage against the local HTTP and NTP
 * sites of LocalServers. The test registers itself on the default EventBus and records the ready
 * flag of each OnSyncEvent; a reload must post false, then true. syncOffset narrows the list to
 * one selected site, reloads, waits for both events and reads the measured offset. tearDown
 * unregisters, stops the helper and clears the simulated NTP delay.
 */
package com.ralbetra.floattime.utils

import android.app.Activity
import android.os.Looper
import app.util2.readSetting
import app.util2.writeSetting
import com.ralbetra.floattime.LocalServers
import com.ralbetra.floattime.LocalServers.SKEW
import com.ralbetra.floattime.LocalServers.waitFor
import com.ralbetra.floattime.data.OnSyncEvent
import com.ralbetra.floattime.data.SiteInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SyncConfig
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SiteHelperTest {
    private val helper = SiteHelper.instance
    private val events = mutableListOf<Boolean>()
    /**
     * A plain activity that only serves as the context init needs.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).get()

    @Subscribe
    fun onSyncEvent(event: OnSyncEvent) {
        events += event.ready
    }

    @Before
    fun setUp() {
        LocalServers.useLocalSites()
        // Clears any onLoaded callback left on the singleton by earlier tests.
        helper.onLoaded = null
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        helper.stop()
        LocalServers.ntpDelay = 0
    }

    /**
     * Returns the offset of index 0 after one full reload; anUnreachableSiteFails shows that a
     * failed sync reports Long.MAX_VALUE.
     */
    private fun syncOffset(site: SiteInfo): Long {
        helper.sites.clear()
        helper.sites += site
        helper.selectedIndex = 0
        events.clear()
        helper.reload()
        waitFor { events.size == 2 }
        assertEquals(listOf(false, true), events)
        return helper.getOffsetInfo(0).offset
    }

    @Test
    fun measuresTheOffsetOfAnHttpAndAnNtpSite() {
        // the Date header counts whole seconds
        val http = syncOffset(LocalServers.httpSite)
        // The HTTP window is lopsided: a whole-second Date header can read up to a second low, so
        // SKEW - 1500..SKEW + 500 is allowed. NTP must come within 200 ms.
        assertTrue("$http", http in SKEW - 1500..SKEW + 500)
        val ntp = syncOffset(LocalServers.ntpSite)
        assertTrue("$ntp", ntp in SKEW - 200..SKEW + 200)
        assertEquals(LocalServers.ntpSite.name, helper.getOffsetInfo(0).name)
    }

    @Test
    fun netDelayAddsHalfTheRoundTrip() {
        // With a 600 ms NTP delay, turning NET_DELAY on must raise the offset by about half of it.
        // The 150..450 window is centred on 300.
        LocalServers.ntpDelay = 600
        writeSetting("NET_DELAY", false)
        val raw = syncOffset(LocalServers.ntpSite)
        writeSetting("NET_DELAY", true)
        val withDelay = syncOffset(LocalServers.ntpSite)
        assertTrue("$raw", raw in SKEW - 200..SKEW + 200)
        assertTrue("$withDelay - $raw", withDelay - raw in 150L..450L)
    }

    @Test
    fun anUnreachableSiteFails() {
        // Binding port 0 and closing the socket gives a port nothing listens on. The sync still
        // posts both events and reports Long.MAX_VALUE.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals(Long.MAX_VALUE, syncOffset(SiteInfo("关闭的", "http://127.0.0.1:$closedPort/")))
    }

    @Test
    fun autoSyncRunsEverySyncDelayWhileItIsOn() {
        val looper = shadowOf(Looper.getMainLooper())
        helper.sites.clear()
        helper.sites += LocalServers.httpSite
        SyncConfig.syncDelay = 5000
        events.clear()
        helper.start()
        // No sync runs before the first full delay. At 5000 ms the first one starts and at 10000
        // ms the second, giving two false events.
        looper.idleFor(Duration.ofMillis(4999))
        assertEquals(0, events.count { !it })
        looper.idleFor(Duration.ofMillis(1))
        looper.idleFor(Duration.ofMillis(5000))
        assertEquals(2, events.count { !it })

        writeSetting("enable_auto_sync", false)
        // Once enable_auto_sync is off, ten more seconds bring no new sync.
        looper.idleFor(Duration.ofMillis(10000))
        assertEquals(2, events.count { !it })
        SyncConfig.syncDelay = 60000
    }

    @Test
    fun theSavedListIsKeptAndTheBuiltInOneStandsInForNone() {
        // The saved list is loaded by init. After a site is removed and saved, the next init loads
        // the shorter list.
        helper.init(activity)
        assertEquals(listOf(LocalServers.httpSite, LocalServers.ntpSite), helper.sites)
        helper.sites.removeAt(0)
        helper.save()
        helper.init(activity)
        assertEquals(listOf(LocalServers.ntpSite), helper.sites)

        val builtIn = helper.builtInSites()
        // The built-in list holds at least one NTP and one HTTP site.
        assertTrue(builtIn.any { it.ntp } && builtIn.any { !it.ntp })
        writeSetting("sites", "")
        helper.init(activity)
        assertEquals(builtIn, helper.sites)

        // no site is selected below, so nothing goes out to the built-in sites
        helper.selectedIndex = 99
        writeSetting("sites", "{ not a list")
        // A saved value that does not parse makes the config check fall back to the built-in list
        // and save it back.
        helper.configCheckTask.runnable.run()
        assertEquals(builtIn, helper.sites)
        assertEquals(builtIn, helper.parse(readSetting("sites", "")))

        LocalServers.useLocalSites()
        helper.sites.clear()
        // refresh on an empty in-memory list also falls back to the built-in sites.
        helper.refresh()
        assertEquals(builtIn, helper.sites)
    }
}
