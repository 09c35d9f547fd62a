/*
 * A callable that returns the activity's default view-model creation extras, read on each
 * invocation rather than at construction.
 */
package com.tv.qsmart.screen.seriesinfo

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasProvider(private val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke() = activity.defaultViewModelCreationExtras
}
