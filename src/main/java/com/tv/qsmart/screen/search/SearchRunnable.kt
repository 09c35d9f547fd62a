/*
 * Runs one of two deferred jobs, picked by mode when run() executes. Mode 0 treats the fragment as
 * PortalSearch and the payload as a PlayList: it calls preloadAll directly, then starts two
 * independent coroutines in the view model's scope for totals and categories. Any other mode
 * treats the fragment as Search and scrolls its live list to the index held in an IntRef. If mode
 * does not match the actual types, a ClassCastException is thrown.
 */
package com.tv.qsmart.screen.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import com.tv.qsmart.model.PlayList
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class SearchRunnable(
    val fragment: Fragment,
    val payload: Serializable,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                fragment as PortalSearch
                val playList = payload as PlayList
                fragment.searchViewModel.preloadAll(fragment.requireContext(), playList)
                val totalsModel = fragment.searchViewModel
                // requireContext is read here, before launch, so a detached fragment throws now
                // rather than inside the coroutine.
                val totalsContext = fragment.requireContext()
                totalsModel.viewModelScope.launch {
                    totalsModel.loadTotals(totalsContext, playList)
                }
                val categoriesModel = fragment.searchViewModel
                val categoriesContext = fragment.requireContext()
                categoriesModel.viewModelScope.launch {
                    categoriesModel.loadCategories(categoriesContext, playList)
                }
            }
            else -> {
                fragment as Search
                payload as Ref.IntRef
                // element is read when run() executes, so this uses the IntRef's value at that
                // moment, not at construction.
                fragment.binding.liveList.scrollToPosition(payload.element)
            }
        }
    }
}
