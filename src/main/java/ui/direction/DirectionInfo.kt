/*
 * Holds a set of allowed movement directions and turns it into an ItemTouchHelper flag mask, with
 * shared presets for common combinations.
 */
package ui.direction

import androidx.recyclerview.widget.ItemTouchHelper

data class DirectionInfo(
    val up: Boolean,
    val down: Boolean,
    val left: Boolean,
    val right: Boolean,
    val start: Boolean,
    val end: Boolean,
) {
    companion object {
        val ALL = DirectionInfo(true, true, true, true, true, true)
        val VERTICAL = DirectionInfo(true, true, false, false, false, false)
        val HORIZONTAL = DirectionInfo(false, false, true, true, true, true)
        val EMPTY = DirectionInfo(false, false, false, false, false, false)
    }

    /**
     * The no-argument constructor allows no direction, the same as EMPTY.
     */
    constructor() : this(false, false, false, false, false, false)

    /** Bit mask: up = 1, down = 2, left = 4, right = 8, start = 0x10, end = 0x20. */
    val flags: Int = run {
        // Computed once at construction; START and END are separate bits, so HORIZONTAL sets four
        // bits.
        var f = if (down) ItemTouchHelper.DOWN else 0
        if (up) f = f or ItemTouchHelper.UP
        if (left) f = f or ItemTouchHelper.LEFT
        if (right) f = f or ItemTouchHelper.RIGHT
        if (start) f = f or ItemTouchHelper.START
        if (end) f = f or ItemTouchHelper.END
        f
    }
}
