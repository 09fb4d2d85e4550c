/*
 * Generic read and write helpers for SharedPreferences. The runtime type of the default or value
 * picks the typed getter or putter, and the Any extensions bind both to the "Settings" file.
 */
package app.util2

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.ralbetra.floattime.App

/**
 * A default of any type other than the five listed is returned without reading. The unchecked cast
 * assumes the stored value has the default's type.
 */
fun <T> SharedPreferences.readPreference(key: String, default: T): T = when (default) {
    is String -> getString(key, default) as T
    is Long -> getLong(key, default) as T
    is Boolean -> getBoolean(key, default) as T
    is Int -> getInt(key, default) as T
    is Float -> getFloat(key, default) as T
    else -> default
}

/**
 * 获取Settings中key的值
 */
fun <T> Any.readSetting(key: String, default: T): T {
    // The receiver is unused, so any object can call this. The preferences are fetched again on
    // every call.
    val mShareConfig = App.instance.getSharedPreferences("Settings", Context.MODE_PRIVATE)
    return mShareConfig.readPreference(key, default)
}

/**
 * core-ktx edit commits with apply by default. A value of an unlisted type produces an empty edit,
 * and nothing is stored.
 */
fun <T> SharedPreferences.writePreference(key: String, value: T): Unit = edit {
    // Strings are stored trimmed of leading and trailing characters at or below a space.
    when (value) {
        is String -> putString(key, value.trim { it <= ' ' })
        is Long -> putLong(key, value)
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        is Float -> putFloat(key, value)
    }
}

/**
 * 修改Settings中key的值
 */
fun <T> Any.writeSetting(key: String, value: T) {
    val mShareConfig = App.instance.getSharedPreferences("Settings", Context.MODE_PRIVATE)
    mShareConfig.writePreference(key, value)
}
