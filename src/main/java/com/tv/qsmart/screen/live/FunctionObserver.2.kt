/*
 * Wraps a lambda as a LiveData observer. Equality and hashing go by the wrapped function, so
 * wrapping the same lambda twice gives equal observers.
 */
package com.tv.qsmart.screen.live

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun equals(other: Any?): Boolean = other is Observer<*> &&
            (other as? FunctionAdapter)?.functionDelegate == functionDelegate

    override fun hashCode(): Int = function.hashCode()
    override val functionDelegate: Function<*> = function
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
