/*
 * Supplies the hosting activity's default view-model creation extras, read only when invoked.
 */
package com.tv.qsmart.screen.live

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0

private class ActivityCreationExtrasProvider(private val fragment: Fragment) :
    Function0<CreationExtras> {

    /**
     * requireActivity throws if the fragment is not attached to an activity at call time.
     */
    override fun invoke(): CreationExtras =
        fragment.requireActivity().defaultViewModelCreationExtras
}
