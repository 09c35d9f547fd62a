/*
 * Invokes the wrapped producer and casts its result to ViewModelStoreOwner.
 */
package com.tv.qsmart.screen.live

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

private class ViewModelStoreOwnerProvider(private val ownerProducer: Function0<*>) :
    Function0<ViewModelStoreOwner> {

    /**
     * A null result, or one that is not a ViewModelStoreOwner, throws at the cast.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
