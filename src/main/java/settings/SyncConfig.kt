package settings

import app.util2.AppSettings
import prefs.readSetting

object SyncConfig {
    /**
     * Read once when the object first loads, defaulting to 60000 when the setting is absent.
     */
    var syncDelay: Long = readSetting(AppSettings.instance, "sync_delay", 60000L)

    var syncRunning = false
}
