/*
 * Under Robolectric, writes one value of each type through writeSetting and reads it back with
 * readSetting and AppSettings. It then checks that the value landed in the Settings preferences
 * file.
 */
package app.util2

import android.content.Context
import com.ralbetra.floattime.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    @Test
    fun settingsAreWrittenAndReadBackThroughTheAppsSettingsFile() {
        // nothing stored yet: every type gives its default
        assertEquals(15, AppSettings.getFloatTextSize())
        assertEquals("notify_undefined", readSetting("update_notify", "notify_undefined"))

        writeSetting("update_notify", "  notify_next  ")
        writeSetting("last_update_notify", 1234L)
        writeSetting("enable_location", false)
        writeSetting("float_text_size", 22)
        writeSetting("ratio", 0.5f)

        // The padded string comes back trimmed, so strings are trimmed on the way in or out.
        assertEquals("notify_next", readSetting("update_notify", ""))
        assertEquals(1234L, readSetting("last_update_notify", 0L))
        assertEquals(false, AppSettings.isLocationEnabled())
        assertEquals(22, AppSettings.getFloatTextSize())
        assertEquals(0.5f, readSetting("ratio", 0f))
        val file = App.instance.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // Reading the file directly shows that AppSettings uses the float_text_size key of
        // Settings.
        assertEquals(22, file.getInt("float_text_size", 0))
    }
}
