/*
 * Runs stepLoadDeviceInfo on Dispatchers.Main, then resumes the caller on its own dispatcher.
 */
package com.tv.qsmart.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startFlowStep2(activity: ConnectionActivity) =
    withContext(Dispatchers.Main) {
        activity.stepLoadDeviceInfo()
    }
