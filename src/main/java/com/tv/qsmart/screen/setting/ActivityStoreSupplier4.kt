/*
 * Returns the host activity's view-model store, read at each call, letting fragments share
 * activity-scoped view models.
 */
package com.tv.qsmart.screen.setting

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreSupplier4(val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
