/*
 * Gives a fragment its host activity's default view model creation extras, throwing via
 * requireActivity if detached.
 */
package com.tv.qsmart.screen.playlist

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtras5(private val fragment: Fragment) : (() -> CreationExtras) {
    override fun invoke(): CreationExtras = fragment.requireActivity().defaultViewModelCreationExtras
}
