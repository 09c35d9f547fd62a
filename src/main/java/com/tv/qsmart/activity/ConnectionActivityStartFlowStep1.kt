/*
 * Runs stepAwaitInternet on Dispatchers.IO and returns its result to the suspended caller.
 */
package com.tv.qsmart.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startFlowStep1(activity: ConnectionActivity) =
    withContext(Dispatchers.IO) {
        activity.stepAwaitInternet()
    }
