/*
 * Click handler for the two buttons that change the float text size by one step. The mode chosen
 * at construction selects the direction. Each click reads the stored size, checks it against a
 * bound, and then updates the haptic feedback, the tv_text_size label and the "float_text_size"
 * setting together.
 */
package app.fragment.listener

import android.view.View
import android.widget.TextView
import app.util2.AppSettings
import app.util2.performHaptic
import app.util2.writeSetting
import com.ralbetra.floattime.R
import com.ralbetra.floattime.fragment.SettingFragment
import kotlin.jvm.internal.Ref

class TextSizeListener(val defaultTextSize: Ref.IntRef, val fragment: SettingFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Mode 0 increments the size; any other mode value decrements it.
        when (mode) {
            0 -> {
                // The value is read again from settings on each click, so the shared IntRef always
                // starts from the stored size, not from what another listener left in it.
                defaultTextSize.element = AppSettings.getFloatTextSize()
                // The upper bound is 30. A stored 29 becomes 30, and further clicks change nothing
                // and give no haptic.
                if (defaultTextSize.element < 30) {
                    performHaptic(
                        fragment.view!!.findViewById<View>(
                            R.id.iv_add_text_size
                        )
                    )
                    defaultTextSize.element += 1
                    // The !! throws if the fragment's view has already been destroyed.
                    fragment.view!!.findViewById<TextView>(
                        R.id.tv_text_size
                    ).text =
                        defaultTextSize.element.toString()
                    // This is the same key getFloatTextSize reads, so the next click sees this
                    // value.
                    AppSettings.writeSetting("float_text_size", defaultTextSize.element)
                }
            }
            else -> {
                defaultTextSize.element = AppSettings.getFloatTextSize()
                // The lower bound is 10. A stored 11 becomes 10, and then the decrement stops.
                if (defaultTextSize.element > 10) {
                    performHaptic(
                        fragment.view!!.findViewById<View>(
                            R.id.iv_subtract_text_size
                        )
                    )
                    defaultTextSize.element -= 1
                    fragment.view!!.findViewById<TextView>(
                        R.id.tv_text_size
                    ).text =
                        defaultTextSize.element.toString()
                    AppSettings.writeSetting("float_text_size", defaultTextSize.element)
                }
            }
        }
    }
}
