/*
 * Stream callback that ignores its stream, for callers that need a handler but no action.
 */
package com.tv.qsmart.screen.live

import com.tv.qsmart.model.LiveStream

object NoOpStreamCallback : (com.tv.qsmart.model.LiveStream) -> Unit {
    override fun invoke(p1: LiveStream) {}
}
