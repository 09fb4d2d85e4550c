package app.util2

import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.m_2
import com.blankj.utilcode.util.s_2
import com.ralbetra.floattime.R

var hapticEnabled = AppSettings.readSetting("enable_haptic", true)

fun performHaptic(
    view: View,
    always: Boolean = false
) {
    if (always || hapticEnabled) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
    }
}

fun showToast(message: String) {
    val toastUtils=ToastUtils()
    toastUtils.run {
        this.a = Gravity.BOTTOM
        this.b = 0
        this.c = 330
        this.d = R.drawable.ic_clock
        this.e = ContextCompat.getColor(Utils.getApp(),R.color.colorPrimary)
        this.g = true
    }
    val m = if (message.isEmpty()) {
        "toast nothing"
    } else {
        message
    }
    s_2.e(
        m_2( toastUtils, null, m, Toast.LENGTH_SHORT)
    )
}

fun secondsToMillis(seconds: Int): Long {
    return seconds * 1000.toLong()
}
