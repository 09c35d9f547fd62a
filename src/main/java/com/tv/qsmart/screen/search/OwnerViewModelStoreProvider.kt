/*
 * Returns the ViewModelStore of the lazily resolved owner, so ViewModels got through it are scoped
 * to that owner.
 */
package com.tv.qsmart.screen.search

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import viewmodel.ViewModelOwners

internal class OwnerViewModelStoreProvider(
  private val ownerLazy: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
  override fun invoke(): ViewModelStore {
    return ViewModelOwners.resolveOwner(ownerLazy).viewModelStore
  }
}
