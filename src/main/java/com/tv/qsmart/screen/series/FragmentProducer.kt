/*
 * Returns the same fragment it was built with on every call, for owner-producer callbacks.
 */
package com.tv.qsmart.screen.series

import androidx.fragment.app.Fragment

class FragmentProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
