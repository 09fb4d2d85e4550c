/*
 * Checks DraggableTouchListener on a plain View under Robolectric. The moves recorded from
 * dragCallback and the clicks counted by the click listener show whether a gesture counted as a
 * drag or as a tap.
 */
package app.util2

import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraggableTouchListenerTest {
    private val view = View(RuntimeEnvironment.getApplication())
    private val moves = mutableListOf<Pair<Int, Int>>()
    private var clicks = 0

    init {
        DraggableTouchListener(view).dragCallback = { _, dx, dy -> moves += dx to dy }
        view.setOnClickListener { clicks++ }
    }

    private fun touch(action: Int, x: Float, y: Float) {
        // Down time, event time and meta state are all 0; only the action and position matter to
        // these tests.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    @Test
    fun aDragPastTheSlopMovesByWholePixelsAndDoesNotClick() {
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, 101f, 100f) // inside the slop
        touch(MotionEvent.ACTION_MOVE, 110.6f, 95f)
        touch(MotionEvent.ACTION_MOVE, 111f, 95f) // the carried 0.6 px makes a whole pixel
        touch(MotionEvent.ACTION_UP, 111f, 95f)
        // The first counted move is 110.6−100 and 95−100, which gives 10 and −5 with 0.6 px
        // carried. The last move adds 0.4 to that to make 1.
        assertEquals(listOf(10 to -5, 1 to 0), moves)
        assertEquals(0, clicks)
    }

    @Test
    fun aShortTapClicks() {
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_UP, 101f, 100f)
        assertEquals(1, clicks)
        assertEquals(emptyList<Pair<Int, Int>>(), moves)
    }
}
