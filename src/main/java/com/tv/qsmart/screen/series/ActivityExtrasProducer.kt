/*
 * Hands the host activity's default view-model creation extras to callers; requireActivity throws
 * when the fragment is detached.
 */
package com.tv.qsmart.screen.series

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityExtrasProducer(private val fragment: Fragment) : () -> CreationExtras {
    override fun invoke(): CreationExtras = fragment.requireActivity().defaultViewModelCreationExtras
}
