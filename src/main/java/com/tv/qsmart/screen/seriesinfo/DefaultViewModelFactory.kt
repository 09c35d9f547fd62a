/*
 * Supplies the activity's default ViewModel factory on demand, through a function that returns
 * ViewModelProvider.Factory.
 */
package com.tv.qsmart.screen.seriesinfo

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
