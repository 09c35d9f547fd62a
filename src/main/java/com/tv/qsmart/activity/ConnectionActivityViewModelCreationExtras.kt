/*
 * Returns a lambda that reads the activity's default creation extras each time it is invoked.
 */
package com.tv.qsmart.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

fun extrasProducer(activity: ComponentActivity): () -> CreationExtras =
    { activity.defaultViewModelCreationExtras }
