/*
 * Abstracts the main and I/O coroutine contexts so callers can substitute them.
 */
package com.tv.qsmart.network

import kotlin.coroutines.CoroutineContext

interface AppDispatchers {
    val main: CoroutineContext
    val io: CoroutineContext
}
