/*
 * Yields the host activity's default view-model factory, read anew on each call; it throws if the
 * fragment has no activity.
 */
package com.tv.qsmart.screen.series

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProducer(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
