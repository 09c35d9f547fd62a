/*
 * Chooses the ViewModel factory: the lazily resolved owner's default factory when it has one,
 * otherwise the fragment's own default factory.
 */
package com.tv.qsmart.screen.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import viewmodel.ViewModelOwners

internal class OwnerViewModelFactoryProvider(
  private val fragment: Fragment,
  private val ownerLazy: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {
  override fun invoke(): ViewModelProvider.Factory {
    val result: ViewModelProvider.Factory?
    val owner: Any = ViewModelOwners.resolveOwner(ownerLazy)
    result = if (owner is HasDefaultViewModelProviderFactory) (owner as HasDefaultViewModelProviderFactory).defaultViewModelProviderFactory else null
    // An owner without a default factory, such as a plain ViewModelStoreOwner, falls back to the
    // fragment's factory.
    return result ?: fragment.defaultViewModelProviderFactory
  }
}
