package com.tv.qsmart.network

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.g_2
import kotlinx.coroutines.t_2

abstract class BaseCoroutineApi constructor(
    appDispatchers: AppDispatchers
) : CoroutineScope , BaseInterface {
    private val job: t_2 = g_2.c()
    /**
     * Every coroutine launched in this scope inherits the io context together with job.
     */
    override val coroutineContext: CoroutineContext = appDispatchers.io + job
    override fun clear() {
        job.b(null)
    }
}
