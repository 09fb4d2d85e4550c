/*
 * Formats the current time, shifted by a sync offset, as HH:mm:ss followed by either three
 * millisecond digits or one. One shared StringBuilder serves both the padding and the final
 * string.
 */
package app.util2

import com.ralbetra.floattime.data.OffsetInfo
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeFormatter {
    init {
        // The default zone's raw offset is read, but the value is not used
        TimeZone.getDefault().rawOffset
    }
    /** How often a shown time is redrawn, in ms. */
    const val TICK_MS = 16L
    /**
     * Shared by padLeft and formatTime. Each use resets the length first, and formatTime finishes
     * all its padLeft calls before building the result.
     */
    private val builder = StringBuilder()
    /**
     * Read once at load. It selects three millisecond digits (true) or one (false).
     */
    @JvmField
    var accurateMs = readSetting("time_accurate_ms", true)
    /**
     * Prepends zeros up to len. For example, "7" with len 2 becomes "07", and a string already as
     * long as len is returned unchanged.
     */
    fun padLeft(src: String, len: Int): String {
        builder.setLength(0)
        builder.append(src)
        while (builder.length < len) {
            builder.insert(0, "0")
        }
        return builder.toString()
    }

    fun formatTime(info: OffsetInfo?): String {
        // A null info gives an offset of 0, so the device's own clock is shown.
        var offset = info?.offset ?: 0L
        // Long.MAX_VALUE marks a failed sync, and the failure text is returned in place of a time.
        if (offset == Long.MAX_VALUE)
            return "同步失败"
        val calendar = Calendar.getInstance(Locale.CHINA)
        offset += calendar.timeInMillis
        calendar.time = Date(offset)
        val h = padLeft(calendar.get(Calendar.HOUR_OF_DAY).toString(), 2)
        val m = padLeft(calendar.get(Calendar.MINUTE).toString(), 2)
        val s = padLeft(calendar.get(Calendar.SECOND).toString(), 2)
        val len = if (accurateMs) 3 else 1
        // The milliseconds are padded to three digits before being cut. For example, 45 becomes
        // "045", or "0" when accurateMs is false, giving "09:05:03.045" or "09:05:03.0".
        val ms = padLeft(calendar.get(Calendar.MILLISECOND).toString(), 3).substring(0, len)
        builder.setLength(0)
        return builder.append(h).append(":")
            .append(m).append(":")
            .append(s).append(".")
            .append(ms).toString()
    }

}
