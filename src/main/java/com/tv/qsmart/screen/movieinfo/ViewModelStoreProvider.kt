/*
 * Hands back the activity's own ViewModelStore whenever it is invoked.
 */
package com.tv.qsmart.screen.movieinfo

class ViewModelStoreProvider(private val activity: androidx.activity.ComponentActivity) : () -> androidx.lifecycle.ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
