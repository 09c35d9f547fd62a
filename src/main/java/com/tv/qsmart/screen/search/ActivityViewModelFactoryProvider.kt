/*
 * Gives the host activity's default ViewModel factory, looked up at each call rather than stored.
 */
package com.tv.qsmart.screen.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryProvider(
  private val fragment: Fragment
) : Function0<ViewModelProvider.Factory> {
  override fun invoke(): ViewModelProvider.Factory {
    // requireActivity throws when the fragment is detached.
    return fragment.requireActivity().defaultViewModelProviderFactory
  }
}
