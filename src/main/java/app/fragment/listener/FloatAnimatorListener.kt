/*
 * Animator listener that, when an animation ends, applies ClickUtils' pressed-scale effect with a
 * factor of -0.2 to the TimeFragment's iv_float view. The start, repeat and cancel callbacks do
 * nothing.
 */
package app.fragment.listener

import android.animation.Animator
import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.ralbetra.floattime.R
import com.ralbetra.floattime.fragment.TimeFragment

class FloatAnimatorListener(val fragment: TimeFragment) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        // The ?. call yields null when the fragment has no view, and that null is passed on to
        // ClickUtils.
        ClickUtils.applyPressedViewScale(fragment.view?.findViewById<View>(R.id.iv_float), -0.2f)
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
