/*
 * Wraps a Kotlin function as a LiveData Observer that forwards each value to it.
 */
package com.tv.qsmart.screen.search

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: (T) -> Unit) :
    Observer<T>,
    FunctionAdapter {
    /**
     * Two wrappers are equal when they wrap equal functions, so wrapping the same function twice
     * gives equal observers.
     */
    override fun equals(other: Any?): Boolean =
        if (other is Observer<*> && other is FunctionAdapter) function == other.functionDelegate else false

    override fun hashCode(): Int =
        function.hashCode()

    override fun getFunctionDelegate(): Function<*> =
        function

    override fun onChanged(value: T): Unit =
        function(value)
}
