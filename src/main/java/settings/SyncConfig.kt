package settings

import app.util2.AppSettings
import app.util2.readSetting

/**
 * Process-wide sync settings. syncDelay is read from stored settings once, on first use of the
 * object, and defaults to 60000.
 */
object SyncConfig {
    @JvmField
    var syncDelay: Long = AppSettings.instance.readSetting("sync_delay", 60000L)

    var hasNewVersion = false
}
