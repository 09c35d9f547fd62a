/*
 * Returns the view-model store of the lazily resolved owner.
 */
package com.tv.qsmart.screen.live

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

private class OwnerViewModelStoreProvider(private val lazyOwner: Lazy<ViewModelStoreOwner>) :
    Function0<ViewModelStore> {
    /**
     * The first call resolves the owner, and later calls reuse the instance held by the Lazy.
     */
    override fun invoke(): ViewModelStore = lazyOwner.value.viewModelStore
}
