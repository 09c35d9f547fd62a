/*
 * Supplies the activity's view-model store as a no-argument function, looked up from the activity
 * on each call.
 */
package com.tv.qsmart.screen.movieinfo

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MovieInfoStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
