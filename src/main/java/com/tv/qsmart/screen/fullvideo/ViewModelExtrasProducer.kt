/*
 * Supplies the activity's default ViewModel creation extras, reading them at call time rather than
 * at construction.
 */
package com.tv.qsmart.screen.fullvideo

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProducer(
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = activity.defaultViewModelCreationExtras
}
