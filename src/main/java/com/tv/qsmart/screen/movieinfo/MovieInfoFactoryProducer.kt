/*
 * Supplies the activity's default view-model factory as a no-argument function, reading the
 * activity property each time it is invoked.
 */
package com.tv.qsmart.screen.movieinfo

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MovieInfoFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }

}
