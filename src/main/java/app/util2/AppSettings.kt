/*
 * Typed getters and one setter over the "Settings" preferences. Each call reads or writes through
 * readSetting and writeSetting, so nothing is cached here.
 */
package app.util2

object AppSettings {
    /**
     * Exposes the object as a static field so Java callers can reach it.
     */
    @JvmField
    val instance = this

    fun getFloatTextSize(): Int {
        // The default of 15 lies inside the 10..30 range that TextSizeListener enforces.
        return AppSettings.readSetting(
            "float_text_size", 15
        )
    }

    fun isLocationEnabled(): Boolean {
        return AppSettings.readSetting(
            "enable_location", true
        )
    }

    fun getLastPlatform(): Int {
        return AppSettings.readSetting(
            "last_platform", 0
        )
    }

    fun setLastPlatform(value: Int) {
        AppSettings.writeSetting(
            "last_platform",value
        )
    }

    fun isPlatformEnabled(): Boolean {
        return AppSettings.readSetting(
            "enable_platform", true
        )

    }
}
