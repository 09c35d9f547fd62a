/*
 * Orders comparables by reversed natural order, largest first.
 */
package app.util.sort

/**
 * Descending comparator.
 */
object DescendingComparator : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    /**
     * Returns the ascending singleton, so reversing twice gives back this object.
     */
    override fun reversed(): Comparator<Comparable<Any>> {
        return AscendingComparator
    }
}
