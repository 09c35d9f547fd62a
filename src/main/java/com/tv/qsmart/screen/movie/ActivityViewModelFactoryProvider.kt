package com.tv.qsmart.screen.movie

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Function to provide a [ViewModelProvider.Factory] from the host Activity of a [Fragment].
 *
 * This is useful when you want to obtain a ViewModel factory that is scoped to the Activity
 * rather than the individual Fragment.
 *
 * @param fragment The [Fragment] whose host Activity will provide the [ViewModelProvider.Factory].
 */
class ActivityViewModelFactoryProvider(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    /**
     * Returns the default ViewModel factory from the Fragment's hosting Activity.
     */
    override fun invoke(): ViewModelProvider.Factory {
        // Resolved on every invocation rather than cached, so it follows the current host
        // Activity; throws IllegalStateException while the fragment is detached.
        val defaultViewModelProviderFactory = fragment.requireActivity().defaultViewModelProviderFactory
        return defaultViewModelProviderFactory
    }
}
