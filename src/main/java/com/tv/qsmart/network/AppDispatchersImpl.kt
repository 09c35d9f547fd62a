/*
 * Injectable AppDispatchers whose main and io return the standard kotlinx Dispatchers.Main and
 * Dispatchers.IO.
 */
package com.tv.qsmart.network

import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

class AppDispatchersImpl @Inject constructor(): AppDispatchers {
    override val main: CoroutineContext get() = Dispatchers.Main
    override val io: CoroutineContext get() = Dispatchers.IO
}
