/*
 * Yields the values from start toward end in steps of step. The direction check rejects empty
 * progressions up front.
 */
package ranges

internal class ProgressionIterator(start: Int, val end: Int, val step: Int) : IntIterator() {
    private var hasRemaining: Boolean = if (step > 0) start <= end else start >= end
    private var next: Int = if (hasRemaining) start else end

    override fun hasNext(): kotlin.Boolean = hasRemaining

    override fun nextInt(): Int {
        val value = next
        // On reaching end the iterator marks itself exhausted instead of adding step, so next
        // never overflows when end is Int.MAX_VALUE.
        if (value == end) {
            if (!hasRemaining) throw kotlin.NoSuchElementException()
            hasRemaining = false
        }
        else {
            next = value + step
        }
        return value
    }
}
