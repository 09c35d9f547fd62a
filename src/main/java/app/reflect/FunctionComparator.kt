/*
 * Adapts a Number-returning function into a Comparator, truncating each result to Int.
 */
package app.reflect

import java.util.Comparator

internal class FunctionComparator(private val comparison: (Any?, Any?) -> Number) :
    Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        return comparison(o1, o2).toInt()
    }
}
