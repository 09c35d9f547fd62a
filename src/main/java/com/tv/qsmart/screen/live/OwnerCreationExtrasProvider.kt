/*
 * Resolves the lazy owner on each call. It returns the owner's default creation extras when it
 * provides them, or CreationExtras.Empty otherwise.
 */
package com.tv.qsmart.screen.live

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0

private class OwnerCreationExtrasProvider(private val lazyOwner: Lazy<ViewModelStoreOwner>) :
    Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        // Reading value creates the owner on first use, so it must be available when the view
        // model is first requested.
        val owner = lazyOwner.value
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
