/*
 * Returns the activity's ViewModelStore on each invocation, for ViewModel lookup.
 */
package com.tv.qsmart.screen.fullvideo

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
