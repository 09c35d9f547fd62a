/*
 * Supplies the host activity's default CreationExtras, so view models created from a fragment use
 * activity-level extras.
 */
package com.tv.qsmart.screen.live

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class BaseActivityExtrasSupplier(private val fragment: Fragment): () -> CreationExtras {
    override fun invoke(): CreationExtras = fragment.requireActivity().defaultViewModelCreationExtras
}
