/*
 * Wraps a one-argument function as a LiveData Observer that passes each changed value straight to
 * that function.
 */
package com.tv.qsmart.screen.movieinfo

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(
  val function: Function1<Any?, Unit>,
) : Observer<Any?>, FunctionAdapter {
  override fun getFunctionDelegate(): Function1<*, *> {
        return function
    }

  override fun equals(other: Any?): Boolean {
        // Two wrappers of the same function compare equal, and hashCode agrees because it also
        // comes from the function.
        return other is Observer<*> && other is FunctionAdapter && function == (other as FunctionAdapter).getFunctionDelegate()
    }

  override fun hashCode(): Int {
        return function.hashCode()
    }

  override fun onChanged(t: Any?) {
        function.invoke(t)
    }
}
