/*
 * Returns the hosting activity's view-model store, so view models are shared at activity scope.
 */
package com.tv.qsmart.screen.live

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.functions.Function0

private class ActivityViewModelStoreProvider(private val fragment: Fragment) :
    Function0<ViewModelStore> {
    /**
     * Throws if the fragment is not attached to an activity when invoked.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
