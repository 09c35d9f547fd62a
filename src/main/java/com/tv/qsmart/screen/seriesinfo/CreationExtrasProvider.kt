/*
 * Exposes an activity's default view model creation extras through a no-argument function, read
 * again on every call.
 */
package com.tv.qsmart.screen.seriesinfo

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProvider(private val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras = activity.defaultViewModelCreationExtras
}
