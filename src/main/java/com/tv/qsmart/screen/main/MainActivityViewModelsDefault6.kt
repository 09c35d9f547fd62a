/*
 * When invoked, returns the given activity's default ViewModel creation extras, typed as Any.
 */
package com.tv.qsmart.screen.main

import androidx.activity.ComponentActivity

internal class MainActivityViewModelsDefault6(private val activity: ComponentActivity) : () -> Any {
    override fun invoke(): Any = activity.defaultViewModelCreationExtras
}
