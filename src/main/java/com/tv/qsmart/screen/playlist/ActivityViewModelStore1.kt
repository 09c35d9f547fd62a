/*
 * Returns the host activity's view model store, so a fragment shares activity-scoped view models.
 */
package com.tv.qsmart.screen.playlist

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore1(private val fragment: Fragment) : (() -> ViewModelStore) {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
