/*
 * A callable that returns the activity's view-model store, read anew on each invocation.
 */
package com.tv.qsmart.screen.seriesinfo

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
