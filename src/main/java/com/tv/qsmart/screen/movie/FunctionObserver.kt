package com.tv.qsmart.screen.movie

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * A minimal observer implementation that delegates to a lambda or function.
 *
 * @property function Function to be invoked when the observed value changes.
 */
class FunctionObserver(
    private val function: (T: Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    /**
     * Returns the function as [Function] used for function adaptation.
     */
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Checks for equality by comparing with another [Observer].
     * Returns true if the delegate function is the same.
     */
    override fun equals(other: Any?): Boolean {
        // Equality and hashCode both rest on the wrapped function, so two wrappers around one
        // lambda count as the same observer in hash-based collections.
        return other is Observer<*> &&
                other is FunctionAdapter &&
                function == other.getFunctionDelegate()
    }

    /**
     * Returns the hash code based on the function reference.
     */
    override fun hashCode(): Int = function.hashCode()

    /**
     * Invokes the delegate function when the underlying LiveData changes.
     */
    override fun onChanged(value: Any?) {
        // Passes the value straight through, including null.
        function.invoke(value)
    }
}
