/*
 * When invoked, returns the given activity's default ViewModelProvider factory, typed as Any.
 */
package com.tv.qsmart.screen.main

import androidx.activity.ComponentActivity

internal class MainActivityViewModelsDefault4(private val activity: ComponentActivity) : () -> Any {
    override fun invoke(): Any = activity.defaultViewModelProviderFactory
}
