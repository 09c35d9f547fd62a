/*
 * Adapts a Kotlin function to an androidx Observer and forwards each changed value straight to it.
 */
package com.tv.qsmart.screen.series

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun onChanged(value: T) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality and hashing follow the wrapped function, so two wrappers around one lambda compare
     * equal.
     */
    override fun equals(other: Any?): Boolean = if (other is Observer<*> && other is FunctionAdapter) {
        function == other.getFunctionDelegate()
    } else {
        false
    }

    override fun hashCode(): Int = function.hashCode()
}
