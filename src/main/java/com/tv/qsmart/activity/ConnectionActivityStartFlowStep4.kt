/*
 * Runs stepStartTunnel on Dispatchers.Main and hands its result back to the caller.
 */
package com.tv.qsmart.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startFlowStep4(activity: ConnectionActivity) =
    withContext(Dispatchers.Main) {
        activity.stepStartTunnel()
    }
