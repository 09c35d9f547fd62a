package com.tv.qsmart.screen.movie

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Function to provide the [ViewModelStore] from the host Activity of the provided [Fragment].
 *
 * This is useful when sharing ViewModels scoped to the Activity from within a Fragment.
 *
 * @param fragment The [Fragment] whose host Activity will provide the [ViewModelStore].
 */
class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    /**
     * Returns the [ViewModelStore] associated with the Activity hosting the Fragment.
     */
    override fun invoke(): ViewModelStore {
        // requireActivity throws IllegalStateException when the fragment is not attached; the
        // returned store belongs to the Activity, not this fragment.
        val viewModelStore = fragment.requireActivity().viewModelStore
        return viewModelStore
    }
}
