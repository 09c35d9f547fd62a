/*
 * Supplies a lambda that reads the activity's viewModelStore at call time, not at creation.
 */
package com.tv.qsmart.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

fun storeProducer(activity: ComponentActivity): () -> ViewModelStore = { activity.viewModelStore }
