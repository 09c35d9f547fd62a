/*
 * Coroutine scope base that runs launched work on the io context under one Job, so clear() cancels
 * everything started from it.
 */
package com.tv.qsmart.network

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

abstract class BaseCoroutineApi constructor(
    appDispatchers: AppDispatchers
) : CoroutineScope , BaseInterface {
    private val job: Job = Job()
    override val coroutineContext: CoroutineContext = appDispatchers.io + job
    override fun clear() {
        // A cancelled Job stays cancelled, so coroutines launched here afterwards are cancelled at
        // once.
        job.cancel(null)
    }
}
