/*
 * Reacts to new series results: category counts refresh on every call, but the series list and its
 * empty view change only while the series tab is selected.
 */
package com.tv.qsmart.screen.search

import app.search.SeriesSearchAdapter
import android.view.View
import androidx.lifecycle.LiveData
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.databinding.FragmentSearchPortalBinding

internal class SeriesStreamsObserver(
  private val fragment: PortalSearch
) : Function1<Array<SeriesStream>, Unit> {
  override fun invoke(filtered: Array<SeriesStream>) {
    PortalSearch.updateCategoryCounts(fragment)
    val selectedTabId: Int
    val tabType: LiveData<Int> = fragment.searchViewModel.tabType
    // A null tab type falls back to 1, the live tab, so with no tab chosen this list is left
    // untouched.
    selectedTabId = tabType.getValue() ?: 1
    // 2 is the series tab
    if (selectedTabId == 2) {
      val adapter: SeriesSearchAdapter = fragment.seriesAdapter
      adapter.listOfSeries = filtered
      adapter.notifyDataSetChanged()
      val currentAdapter: SeriesSearchAdapter = fragment.seriesAdapter
      currentAdapter.setNoSelection(true)
      val second: Boolean = fragment.searchViewModel.hasEmpty.getValue() == true
      val binding: FragmentSearchPortalBinding = fragment.binding
      val emptyView: View = binding.noSeriesFound as View
      val hasItems: Boolean = filtered.isNotEmpty()
      // the empty view is shown only when nothing was found and the flag is off
      val hidden: Boolean = hasItems || second
      // 8 hides the view with View.GONE, 0 shows it with View.VISIBLE.
      emptyView.visibility = if (hidden) 8 else 0
    }
  }
}
