/*
 * Returns the host activity's ViewModelStore, so a ViewModel obtained through it is scoped to the
 * activity.
 */
package com.tv.qsmart.screen.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProvider(
  private val fragment: Fragment
) : Function0<ViewModelStore> {
  override fun invoke(): ViewModelStore {
    return fragment.requireActivity().viewModelStore
  }
}
