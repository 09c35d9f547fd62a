/*
 * Builds a lambda that reads the activity's default ViewModel factory only when it is called.
 */
package com.tv.qsmart.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

fun factoryProducer(activity: ComponentActivity): () -> ViewModelProvider.Factory =
    { activity.defaultViewModelProviderFactory }
