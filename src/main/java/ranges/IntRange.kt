/*
 * Closed integer range with step 1. It is empty when first exceeds last, and all empty ranges are
 * equal to one another.
 */
package ranges

public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    companion object {
        init {
            IntRange(1, 0)
        }
    }

    override fun isEmpty(): Boolean = first > last

    /**
     * Any two empty ranges are equal, so 5..1 equals 3..2.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * first + last

    override fun toString(): String =
        "$first..$last"
}
