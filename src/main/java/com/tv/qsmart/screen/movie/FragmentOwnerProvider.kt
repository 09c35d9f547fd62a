package com.tv.qsmart.screen.movie

import androidx.fragment.app.Fragment

/**
 * Function that returns the given [Fragment] itself as the ViewModel owner.
 */
class FragmentOwnerProvider(
    private val fragment: Fragment
) : () -> Fragment {
    /**
     * Returns the same fragment instance on every call.
     */
    override fun invoke(): Fragment = fragment
}
