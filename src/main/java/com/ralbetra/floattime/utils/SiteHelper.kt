package com.ralbetra.floattime.utils

import android.app.Activity
import app.util2.readSetting
import app.util2.writeSetting
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralbetra.floattime.App
import com.ralbetra.floattime.R
import com.ralbetra.floattime.data.OffsetInfo
import com.ralbetra.floattime.data.OnSyncEvent
import com.ralbetra.floattime.data.SiteInfo
import org.apache.commons.net.ntp.NTPUDPClient
import org.greenrobot.eventbus.EventBus
import settings.SyncConfig
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

/**
 * The list of time sites, the selected one, and each site's clock offset against this device.
 */
class SiteHelper private constructor() {
    /** The one list of sites, kept in the Settings preferences; the adapters show it directly. */
    @JvmField
    val sites = mutableListOf<SiteInfo>()
    /**
     * An index into sites. Out of range, getSiteInfo gives a blank SiteInfo.
     */
    var selectedIndex = 0
    var activity: Activity? = null
    var onLoaded: ((Boolean) -> Unit)? = null

    /** The last offset measured for each site, in ms; Long.MAX_VALUE when its sync failed. */
    private val offsets = HashMap<SiteInfo, Long>()

    /** Checks the saved list: a missing or unreadable one is replaced by the built-in list. Then syncs. */
    val configCheckTask = createTask {
        // An empty saved list counts as unreadable too, since parse gives null for it.
        if (parse(readSetting(KEY, "")) == null) {
            sites.clear()
            sites.addAll(builtInSites())
            save()
        }
        reload()
    }

    /**
     * The explicit type lets the task refer to itself below.
     */
    private val autoSync: CommonUtil.Task<Unit> = createTask {
        if (readSetting("enable_auto_sync", true)) {
            reload()
            // Reposts itself, so syncing goes on until stop, or until a run finds enable_auto_sync
            // off.
            CommonUtil.postDelayed(SyncConfig.syncDelay, autoSync)
        }
    }

    fun init(activity: Activity) {
        this.activity = activity
        load()
        // True when load left any sites.
        onLoaded?.invoke(sites.isNotEmpty())
    }

    /** Loads the list again and syncs; an emptied list is saved empty, so the built-in one comes back. */
    fun refresh() {
        // An empty list is saved as [], which parse rejects, so load falls back to the built-in
        // list.
        if (sites.isEmpty()) save()
        load()
        reload()
    }

    fun save() = writeSetting(KEY, Gson().toJson(sites))

    fun getSiteInfo(i: Int) = sites.getOrNull(i) ?: SiteInfo()

    /**
     * A site not yet synced shows offset 0, the same as an exact clock.
     */
    fun getOffsetInfo(i: Int) = getSiteInfo(i).let { OffsetInfo(it.name, it.url, offsets[it] ?: 0L) }

    /** Syncs the selected site: OnSyncEvent(false) now, OnSyncEvent(true) on the main thread when its offset is in. */
    fun reload() {
        // Taken now, so the offset is stored for this site even if selectedIndex changes
        // meanwhile.
        val site = getSiteInfo(selectedIndex)
        val netDelay = readSetting("NET_DELAY", true)
        EventBus.getDefault().post(OnSyncEvent(false))
        CommonUtil.execute(createTask {
            // Any failure becomes Long.MAX_VALUE: timeout, unknown host, bad port or no Date
            // header.
            val offset = runCatching { measure(site, netDelay) }.getOrDefault(Long.MAX_VALUE)
            CommonUtil.post(createTask {
                // Written only on the main thread, so the HashMap needs no lock.
                offsets[site] = offset
                EventBus.getDefault().post(OnSyncEvent(true))
            })
        })
    }

    /** Syncs every SyncConfig.syncDelay ms while enable_auto_sync is on. */
    fun start() {
        // Stopping first means at most one autoSync is ever pending.
        stop()
        CommonUtil.postDelayed(SyncConfig.syncDelay, autoSync)
    }

    fun stop() = CommonUtil.removeCallbacks(autoSync)

    fun restartSync() {
        stop()
        start()
    }

    fun builtInSites(): List<SiteInfo> =
        App.instance.resources.openRawResource(R.raw.sites).reader().use { parse(it.readText()) }!!

    /** The sites of a JSON list, or null when it is empty or can't be read. */
    fun parse(json: String?): List<SiteInfo>? =
        runCatching { Gson().fromJson<List<SiteInfo>>(json, object : TypeToken<List<SiteInfo>>() {}.type) }
            .getOrNull()?.takeIf { it.isNotEmpty() }

    private fun load() {
        val list = parse(readSetting(KEY, "")) ?: builtInSites()
        sites.clear()
        sites.addAll(list)
    }

    /**
     * The site's clock minus this device's, in ms: from an HTTP(S) site's Date header, or an SNTP
     * answer (url host or host:port). With netDelay, half the round trip is added to the site's time.
     */
    private fun measure(site: SiteInfo, netDelay: Boolean): Long {
        val sent = System.currentTimeMillis()
        val siteTime = if (site.ntp) {
            NTPUDPClient().run {
                // Five seconds, so a silent server ends the sync as a failure.
                defaultTimeout = TIMEOUT_MS
                try {
                    // A url without ':' uses port 123. A non-numeric port throws
                    // NumberFormatException, which reload catches.
                    getTime(InetAddress.getByName(site.url.substringBefore(':')), site.url.substringAfter(':', "123").toInt())
                        .message.transmitTimeStamp.time
                } finally {
                    close()
                }
            }
        } else {
            val connection = URL(site.url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            try {
                // Reading the response code sends the request, so the headers are in.
                connection.responseCode
                connection.date.takeIf { it != 0L } ?: error("no Date header")
            } finally {
                connection.disconnect()
            }
        }
        val received = System.currentTimeMillis()
        // For example, sent 1000, received 1100 and siteTime 5000 give 5000 + 50 - 1100 = 3950
        // with netDelay, or 3900 without.
        return if (netDelay) siteTime + (received - sent) / 2 - received else siteTime - received
    }

    companion object {
        private const val KEY = "sites"
        private const val TIMEOUT_MS = 5000
        val instance by lazy { SiteHelper() }
    }
}
