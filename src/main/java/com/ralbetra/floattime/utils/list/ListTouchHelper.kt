/*
 * Adapts ItemTouchHelper's callbacks to settable fields: the two flag fields decide which drags
 * and swipes are allowed, and each event is passed to its lambda when one is set.
 */
package com.ralbetra.floattime.utils.list

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag and swipe of a list's rows, handed on to the callbacks set on it.
 */
class ListTouchHelper : ItemTouchHelper.Callback() {
    /**
     * While both flags are zero, rows can be neither dragged nor swiped.
     */
    var dragFlags = 0
    var swipeFlags = 0
    var onItemMoved: ((Int, Int) -> Unit)? = null
    var onSwiped: ((RecyclerView.ViewHolder, Direction) -> Unit)? = null
    var onSelectedChanged: ((RecyclerView.ViewHolder?, Int) -> Unit)? = null

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(dragFlags, swipeFlags)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        onItemMoved?.invoke(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true makes the helper treat the move as done, so the lambda has to move the
        // adapter's item to match.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Maps the direction flag to its enum entry. first throws if no entry matches.
        onSwiped?.invoke(viewHolder, Direction.values().first { it.flag == direction })
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        onSelectedChanged?.invoke(viewHolder, actionState)
    }

    enum class Direction(val flag: Int) {
        UP(ItemTouchHelper.UP),
        DOWN(ItemTouchHelper.DOWN),
        LEFT(ItemTouchHelper.LEFT),
        RIGHT(ItemTouchHelper.RIGHT),
        START(ItemTouchHelper.START),
        END(ItemTouchHelper.END)
    }
}
