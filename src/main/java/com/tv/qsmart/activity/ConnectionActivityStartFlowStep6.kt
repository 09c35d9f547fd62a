/*
 * Runs stepPing on Dispatchers.IO, suspending the caller until the step completes.
 */
package com.tv.qsmart.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startFlowStep6(activity: ConnectionActivity) =
    withContext(Dispatchers.IO) {
        activity.stepPing()
    }
