/*
 * Reacts to new live search results: category counts are refreshed on every call, while the list,
 * selection, scroll and empty view change only when the live tab is selected.
 */
package com.tv.qsmart.screen.search

import android.view.View
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.screen.search.adapter.SearchLiveStreamAdapter
import com.tv.qsmart.databinding.FragmentSearchPortalBinding
import scrolling.ScrollRunnable

internal class LiveStreamsObserver(
  private val fragment: PortalSearch
) : Function1<Array<LiveStream>, Unit> {
  override fun invoke(filtered: Array<LiveStream>) {
    PortalSearch.updateCategoryCounts(fragment)
    val selectedTabId: Int
    val tabType: LiveData<Int> = fragment.searchViewModel.tabType
    // A null tab type counts as 1, the live tab, so results are applied here before any tab is
    // chosen.
    selectedTabId = tabType.getValue() ?: 1
    // 1 is the live tab
    if (selectedTabId == 1) {
      val adapter: SearchLiveStreamAdapter = fragment.liveAdapter
      adapter.listOfStreams = filtered
      // Non-empty results move the selection back to the first row; empty results leave the
      // selection as it was.
      if (filtered.isNotEmpty()) {
        adapter.selectionRestored = false
        adapter.setSelectedPosition(0)
      }
      adapter.notifyDataSetChanged()
      if (filtered.isNotEmpty()) {
        val liveRecycler: RecyclerView = fragment.binding.gridStreams
        // Posted to the grid's queue rather than run now, so the scroll happens after this notify
        // has been handled.
        liveRecycler.post(ScrollRunnable(fragment, 0, 1))
      }
      val currentAdapter: SearchLiveStreamAdapter = fragment.liveAdapter
      currentAdapter.setShowAll(true)
      val second: Boolean = fragment.searchViewModel.hasEmpty.getValue() == true
      val binding: FragmentSearchPortalBinding = fragment.binding
      val emptyView: View = binding.noLiveStreamFound as View
      val hasItems: Boolean = filtered.isNotEmpty()
      // the empty view is shown only when nothing was found and the flag is off
      val hidden: Boolean = hasItems || second
      // 8 is View.GONE and 0 is View.VISIBLE; for example, an empty array with the flag false
      // gives hidden false, so the view shows.
      emptyView.visibility = if (hidden) 8 else 0
    }
  }
}
