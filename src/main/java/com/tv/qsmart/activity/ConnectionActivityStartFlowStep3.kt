/*
 * Runs stepPrepareVpn on Dispatchers.IO so blocking work stays off the main thread.
 */
package com.tv.qsmart.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startFlowStep3(activity: ConnectionActivity) =
    withContext(Dispatchers.IO) {
        activity.stepPrepareVpn()
    }
