package com.tv.qsmart.screen.movie

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Function that provides the default [CreationExtras]
 * from the host Activity of a given [Fragment].
 *
 * This is used when a ViewModel is scoped to the Activity level but accessed from a Fragment.
 */
class ActivityCreationExtrasProvider(private val fragment: Fragment) : () -> CreationExtras {
    /**
     * Returns the default creation extras from the host Activity.
     */
    override fun invoke(): CreationExtras {
        // Throws IllegalStateException when the fragment is not attached; the extras are the
        // Activity's, not the fragment's.
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
