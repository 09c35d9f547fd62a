/*
 * Reference to Live.toggleFavoriteFromActivity bound to a given receiver, usable wherever a
 * (LiveStream) -> Unit callback is expected.
 */
package com.tv.qsmart.screen.live

import com.tv.qsmart.model.LiveStream
import kotlin.jvm.internal.FunctionReferenceImpl

class ToggleFavoriteReference(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        Live::class.java,
        "toggleFavoriteFromActivity",
        "toggleFavoriteFromActivity(Lcom/tv/qsmart/model/LiveStream;)V",
        0
    ),
    (LiveStream) -> Unit {
    /**
     * The receiver is cast to Live, so a receiver of any other type throws ClassCastException.
     */
    override fun invoke(p0: LiveStream) {
        (receiver as Live).toggleFavoriteFromActivity(p0)
    }
}
