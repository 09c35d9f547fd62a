/*
 * Returns the host activity's default view model factory, so a fragment can build activity-scoped
 * view models.
 */
package com.tv.qsmart.screen.playlist

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory3(private val fragment: Fragment) : (() -> ViewModelProvider.Factory) {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
