/*
 * Hands back the activity's default ViewModel creation extras whenever it is invoked.
 */
package com.tv.qsmart.screen.movieinfo

class ViewModelExtrasProvider(private val activity: androidx.activity.ComponentActivity) : () -> androidx.lifecycle.viewmodel.CreationExtras {
    override fun invoke() = activity.defaultViewModelCreationExtras
}
