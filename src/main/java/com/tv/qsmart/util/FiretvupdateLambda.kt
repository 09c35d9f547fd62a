package com.tv.qsmart.util

internal class FiretvupdateLambda(
    private val items: List<String>
) : Function1<Int, CharSequence> {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): CharSequence {
        return items.get(index)
    }
}
