/*
 * Returns the host activity's default view-model creation extras; requireActivity throws if the
 * fragment is detached.
 */
package com.tv.qsmart.screen.setting

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityExtrasSupplier2(val fragment: Fragment) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
