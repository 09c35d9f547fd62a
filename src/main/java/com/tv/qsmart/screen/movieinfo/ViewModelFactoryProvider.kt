/*
 * Hands back the activity's default ViewModel factory whenever it is invoked, for lazy ViewModel
 * lookup.
 */
package com.tv.qsmart.screen.movieinfo

class ViewModelFactoryProvider(private val activity: androidx.activity.ComponentActivity) : () -> androidx.lifecycle.ViewModelProvider.Factory {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
