/*
 * Wraps a Kotlin lambda as a LiveData Observer whose equality and hashing follow the wrapped
 * lambda, so two adapters around one function count as the same observer.
 */
package com.tv.qsmart.screen.fullvideo

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/** Adapts a Kotlin function into an Android Observer for LiveData observation. */
class ChangeObserverAdapter<T>(
    private val action: (T?) -> Unit,
) : Observer<T>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = action

    override fun onChanged(value: T) {
        action(value)
    }

    /**
     * Matches any observer that is also a function adapter with an equal delegate.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> &&
            other is FunctionAdapter &&
            action == other.functionDelegate

    override fun hashCode(): Int = action.hashCode()
}
