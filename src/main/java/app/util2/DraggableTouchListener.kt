/*
 * Turns touch events on one view into whole-pixel drag movements and clicks. The constructor
 * registers the listener on the view itself. Each ACTION_DOWN resets the gesture state.
 * ACTION_MOVE events past a small slop switch the gesture to dragging and report each step to
 * dragCallback. ACTION_UP performs a click only if no drag began. A second pointer or a cancel
 * ignores the rest of the gesture until the next down.
 */
package app.util2

import android.graphics.Point
import android.graphics.PointF
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Allows dragging a [view] using touch events.
 * [dragCallback] is called with the movement in whole pixels whenever the [view] is dragged.
 */
class DraggableTouchListener(
    private val view: View
) : View.OnTouchListener {

    init {
        view.setOnTouchListener(this)
    }

    /**
     * Two density-independent pixels converted to pixels; movement up to this distance from the
     * down point still counts as a possible click.
     */
    private val touchSlop = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 2f, view.resources.displayMetrics
    )
    private val offset = PointF()
    private val lastPoint = PointF()
    private val downPoint = PointF()
    private val position = Point()
    private var pressTime = 0L
    private var ignoreTouches = true
    private var dragging = false
    private var clickPending = false

    var dragCallback: ((View, Int, Int) -> Unit)? = null

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (view != this.view) return false
        if (event == null) return true

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downPoint.set(event.rawX, event.rawY)
                lastPoint.set(downPoint)
                pressTime = SystemClock.uptimeMillis()
                clickPending = true
                dragging = false
                ignoreTouches = false
            }

            MotionEvent.ACTION_MOVE -> {
                if(ignoreTouches) return false
                val rawX = event.rawX
                val rawY = event.rawY

                // Slop is measured from the down point, not the last point, and once exceeded
                // dragging stays on until the next ACTION_DOWN.
                if (abs(rawX - downPoint.x) > touchSlop ||
                    abs(rawY - downPoint.y) > touchSlop
                ) {
                    dragging = true
                    clickPending = false
                }

                if (dragging) {
                    // Movement since the last event plus the fraction left over from earlier moves
                    val dx = rawX - lastPoint.x + offset.x
                    val dy = rawY - lastPoint.y + offset.y

                    // toInt truncates toward zero: lastPoint.x 10, rawX 12.7 and offset 0 give dx
                    // 2.7, position 2 and offset 0.7, which is added to the next move.
                    position.x = dx.toInt()
                    position.y = dy.toInt()

                    offset.x = dx - position.x
                    offset.y = dy - position.y

                    lastPoint.set(rawX, rawY)
                    dragCallback?.invoke(this.view, position.x, position.y)
                }
            }

            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> {
                ignoreTouches = true
                return false
            }

            MotionEvent.ACTION_UP -> {
                if(ignoreTouches) return false
                val time = SystemClock.uptimeMillis()
                if (clickPending && (time - pressTime) <= 800) {
                    this.view.performClick()
                }
            }
        }
        return true
    }
}
