/*
 * Yields the host activity's default view-model factory at each call; requireActivity throws while
 * the fragment is not attached.
 */
package com.tv.qsmart.screen.setting

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactorySupplier3(val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
