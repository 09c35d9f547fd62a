/*
 * Orders comparables by their natural order, smallest first.
 */
package app.util.sort

/**
 * Ascending comparator.
 */
object AscendingComparator : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    /**
     * Returns the descending singleton instead of wrapping this object.
     */
    override fun reversed(): Comparator<Comparable<Any>> {
        return DescendingComparator
    }
}
