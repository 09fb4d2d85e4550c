/*
 * Checks TimeFormatter.formatTime against a site offset that makes the site's clock read a known
 * instant today. With accurateMs on it prints three millisecond digits, and with it off one tenth
 * digit. An offset of Long.MAX_VALUE yields the sync-failure text instead of a time.
 */
package app.util2

import com.ralbetra.floattime.data.OffsetInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TimeFormatterTest {
    @After
    fun restore() {
        // accurateMs is shared static state, so it is reset after each test to keep later tests on
        // the millisecond format.
        TimeFormatter.accurateMs = true
    }

    /** The offset that makes the site's clock read 12:34:56.500 today, in this device's zone. */
    private fun offsetTo1234565(): OffsetInfo {
        val target = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 34); set(Calendar.SECOND, 56); set(Calendar.MILLISECOND, 500)
        }.timeInMillis
        // The offset is target minus now, so now plus the offset lands on 12:34:56.500.
        return OffsetInfo("site", "https://site", target - System.currentTimeMillis())
    }

    @Test
    fun showsTheSiteTimeWithMillisecondsOrTenths() {
        TimeFormatter.accurateMs = true
        val precise = TimeFormatter.formatTime(offsetTo1234565())
        // The regex accepts 500 to 549 ms because the clock moves on between building the offset
        // and formatting it.
        assertTrue(precise, Regex("12:34:56\\.5[0-4]\\d").matches(precise))

        TimeFormatter.accurateMs = false
        assertEquals("12:34:56.5", TimeFormatter.formatTime(offsetTo1234565()))
    }

    @Test
    fun aFailedSyncShowsFailure() {
        assertEquals("同步失败", TimeFormatter.formatTime(OffsetInfo("site", "https://site", Long.MAX_VALUE)))
    }
}
