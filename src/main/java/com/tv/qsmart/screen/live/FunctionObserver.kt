/*
 * Wraps a Kotlin function as a LiveData Observer that passes each emitted value to that function.
 */
package com.tv.qsmart.screen.live

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: (T?) -> Unit) : Observer<T?>, FunctionAdapter {
    override fun getFunctionDelegate(): (T?) -> Unit? = function
    /**
     * Observers that wrap the same function are equal, so LiveData can find and remove a
     * registered observer through a new wrapper of that function.
     */
    override fun equals(other: Any?): Boolean {
        return (other is Observer<*> && other is FunctionAdapter) &&
            this.function == other.getFunctionDelegate()
    }
    override fun hashCode(): Int {
        return function.hashCode()
    }
    override fun onChanged(value: T?) {
        function(value)
    }
}
