/*
 * Wraps a one-argument function as a LiveData Observer that passes each changed value to that
 * function. Equality and hash code follow the wrapped function, so two wrappers around the same
 * function count as the same observer.
 */
package com.tv.qsmart.screen.setting

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class SettingFragmentListener(private val listener: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function1<Any?, Unit> = this.listener

    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return this.listener == other.functionDelegate
    }

    override fun hashCode(): Int {
        return this.listener.hashCode()
    }

    override fun onChanged(value: Any?) {
        this.listener.invoke(value)
    }
}
