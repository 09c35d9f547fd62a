/*
 * Reads the activity's default factory again on each invocation instead of capturing it once, so
 * it can be passed as a lazy producer.
 */
package com.tv.qsmart.screen.fullvideo

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** Supplies the activity's default ViewModel factory. */
class ViewModelFactoryProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
