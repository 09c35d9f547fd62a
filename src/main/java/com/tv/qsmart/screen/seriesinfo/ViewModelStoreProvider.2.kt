/*
 * Exposes an activity's view model store through a no-argument function, read on every invocation.
 */
package com.tv.qsmart.screen.seriesinfo

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class ViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
