/*
 * Supplies the hosting activity's default view-model factory, looked up only when invoked.
 */
package com.tv.qsmart.screen.live

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0

private class ActivityViewModelFactoryProvider(private val fragment: Fragment) :
    Function0<ViewModelProvider.Factory> {

    /**
     * requireActivity throws if the fragment is not attached to an activity at call time.
     */
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
