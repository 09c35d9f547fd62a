/*
 * Reads the host activity's default ViewModel creation extras each time it is called.
 */
package com.tv.qsmart.screen.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class ActivityCreationExtrasProvider(
  private val fragment: Fragment
) : Function0<CreationExtras> {
  override fun invoke(): CreationExtras {
    // requireActivity throws if the fragment is not attached.
    return fragment.requireActivity().defaultViewModelCreationExtras
  }
}
