/*
 * Shows views as floating windows through a WindowManager and makes them draggable. On add, a view
 * is detached from any current parent, added to the window manager and given a drag listener. Its
 * callback shifts the window's x and y by the drag deltas, so lp.x 100 with dx 15 becomes 115. It
 * saves the position when a setting allows, then applies the position through updateViewLayout.
 */
package com.ralbetra.floattime.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.WindowManager
import app.util2.AppSettings
import app.util2.DraggableTouchListener
import app.util2.writeSetting

class FloatingViewHelper(private val windowManager: WindowManager) : ViewManager {
    override fun addView(view: View, params: ViewGroup.LayoutParams) {
        // Remove first (forced)
        (view.parent as? ViewManager)?.removeView(view)
        windowManager.addView(view, params)

        DraggableTouchListener(view).apply {
            dragCallback = { v, dx, dy ->
                val lp = v.layoutParams as WindowManager.LayoutParams
                lp.x += dx
                lp.y += dy

                if (AppSettings.instance.isLocationEnabled()) {
                    // The coordinates are written under these keys only while location saving is
                    // enabled.
                    this@FloatingViewHelper.writeSetting("float_x", lp.x)
                    this@FloatingViewHelper.writeSetting("float_y", lp.y)
                }

                this@FloatingViewHelper.updateViewLayout(view, lp)
            }
        }
    }

    override fun removeView(view: View) {
        // Skip views that are not attached
        if (view.parent == null) return
        // Removal goes to the window manager, not to the view's parent.
        windowManager.removeView(view)
    }

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        windowManager.updateViewLayout(view, params)
    }
}
