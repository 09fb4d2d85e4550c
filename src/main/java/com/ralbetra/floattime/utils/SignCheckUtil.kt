/*
 * Formats a byte array as uppercase, colon-separated, two-digit hex, reached through a lazily
 * created shared instance.
 */
package com.ralbetra.floattime.utils

import android.app.Activity
import java.util.Locale

class SignCheckUtil {
    lateinit var context: Activity

    fun bytesToHexString(bytes: ByteArray): String {
        val ret = StringBuilder(2 * bytes.size)
        var i = 0
        while (i < bytes.size) {
            // Negative bytes sign-extend, so -1 gives ffffffff and only the last two digits, FF,
            // are kept.
            var hex = Integer.toHexString(bytes[i].toInt())
            val len = hex.length
            // A single digit gets a leading zero, so 10 gives 0A.
            if (len == 1) {
                hex = "0" + hex
            }
            if (len > 2) {
                hex = hex.substring(len - 2, len)
            }
            ret.append(hex.uppercase(Locale.getDefault()))
            if (i < bytes.size - 1) {
                ret.append(':')
            }
            i++
        }
        return ret.toString()
    }

    companion object {
        val instance: SignCheckUtil by lazy { SignCheckUtil() }
    }
}
