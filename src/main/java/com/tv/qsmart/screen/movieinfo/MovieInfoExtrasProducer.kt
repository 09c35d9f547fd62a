/*
 * Supplies the activity's default view-model creation extras as a function, reading them again on
 * every invoke.
 */
package com.tv.qsmart.screen.movieinfo

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class MovieInfoExtrasProducer(private val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return activity.defaultViewModelCreationExtras
    }

}
