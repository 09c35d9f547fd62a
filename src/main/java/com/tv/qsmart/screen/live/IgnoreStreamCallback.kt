/*
 * No-op callback for LiveStream values, shared as a single object.
 */
package com.tv.qsmart.screen.live

import com.tv.qsmart.model.LiveStream

object IgnoreStreamCallback : (LiveStream) -> Unit {
    override fun invoke(it: LiveStream) = Unit
}
