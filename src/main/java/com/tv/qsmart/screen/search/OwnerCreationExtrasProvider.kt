/*
 * Gives the creation extras of a lazily resolved owner, or empty extras when that owner has no
 * default factory.
 */
package com.tv.qsmart.screen.search

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import viewmodel.ViewModelOwners

internal class OwnerCreationExtrasProvider(
  private val ownerLazy: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
  override fun invoke(): CreationExtras {
    // The owner is resolved at call time, not when this provider is built.
    val owner: Any = ViewModelOwners.resolveOwner(ownerLazy)
    return if (owner is HasDefaultViewModelProviderFactory) (owner as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras else CreationExtras.Empty
  }
}
