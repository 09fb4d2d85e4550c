/*
 * Top-level helpers, exposed to Java as AppUtils, for gated haptic feedback, a styled toast and a
 * seconds-to-milliseconds conversion.
 */
@file:JvmName("AppUtils")

package app.util2

import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.ralbetra.floattime.R

/**
 * Read once when the class loads. Later changes to "enable_haptic" take effect only if this field
 * is reassigned.
 */
@JvmField
var hapticEnabled = AppSettings.readSetting("enable_haptic", true)

fun performHaptic(
    view: View,
    always: Boolean = false
) {
    if (always || hapticEnabled) {
        // FLAG_IGNORE_GLOBAL_SETTING makes the feedback independent of the system haptic setting,
        // so only the always argument and hapticEnabled decide.
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
    }
}

fun showToast(message: String) {
    val toastUtils=ToastUtils.make()
    toastUtils.run {
        setGravity(Gravity.BOTTOM, 0, 330)
        setBgResource(R.drawable.ic_clock)
        setTextColor(ContextCompat.getColor(Utils.getApp(),R.color.colorPrimary))
        setNotUseSystemToast()
    }
    // An empty message is replaced with fixed text, so a toast is always shown.
    val m = if (message.isEmpty()) {
        "toast nothing"
    } else {
        message
    }
    toastUtils.show(m)
}

fun secondsToMillis(seconds: Int): Long {
    // Multiplying by a Long makes the result Long. For example, 3,000,000 seconds gives
    // 3,000,000,000 ms, which is above Int's maximum.
    return seconds * 1000.toLong()
}
