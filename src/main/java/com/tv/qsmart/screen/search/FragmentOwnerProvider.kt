/*
 * Returns the fragment it was built with, for use as an owner producer.
 */
package com.tv.qsmart.screen.search

import androidx.fragment.app.Fragment

internal class FragmentOwnerProvider(
  private val fragment: Fragment
) : Function0<Fragment> {
  override fun invoke(): Fragment {
    return fragment
  }
}
