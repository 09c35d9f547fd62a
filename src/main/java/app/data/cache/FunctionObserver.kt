/*
 * Adapts a one-argument function to a LiveData Observer that forwards each value; equals and
 * hashCode follow the wrapped function, so wrappers of one function compare equal.
 */
package app.data.cache

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(@JvmField val function: Function1<Any?, Unit>)
    : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return function == other.getFunctionDelegate()
        }

        return false
    }

    override fun hashCode() = function.hashCode()

    override fun getFunctionDelegate(): Function1<Any?, Unit> = function
}
