/*
 * Calls the wrapped producer each time and returns its owner, so the owner is not cached here.
 */
package com.tv.qsmart.screen.search

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreOwnerProvider(
  private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStoreOwner> {
  override fun invoke(): ViewModelStoreOwner {
    return ownerProducer.invoke() as ViewModelStoreOwner
  }
}
