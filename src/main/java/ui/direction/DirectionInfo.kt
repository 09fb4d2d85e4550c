package ui.direction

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
     * Same as EMPTY.
     */
    constructor() : this(false, false, false, false, false, false)

    /** Bit mask: up = 1, down = 2, left = 4, right = 8, start = 0x10, end = 0x20. */
    val flags: Int = run {
        // Bits are independent, so the order they are set in does not matter.
        var f = if (down) 2 else 0
        if (up) f = f or 1
        if (left) f = f or 4
        if (right) f = f or 8
        if (start) f = f or 0x10
        if (end) f = f or 0x20
        f
    }
}
