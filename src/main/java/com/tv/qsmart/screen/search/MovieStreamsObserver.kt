/*
 * Reacts to new movie results: category counts refresh on every call, but the movie list and its
 * empty view change only while the movie tab is selected.
 */
package com.tv.qsmart.screen.search

import app.search.MovieSearchAdapter
import android.view.View
import androidx.lifecycle.LiveData
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.databinding.FragmentSearchPortalBinding

internal class MovieStreamsObserver(
  private val fragment: PortalSearch
) : Function1<Array<MovieStream>, Unit> {
  override fun invoke(filtered: Array<MovieStream>) {
    PortalSearch.updateCategoryCounts(fragment)
    val selectedTabId: Int
    val tabType: LiveData<Int> = fragment.searchViewModel.tabType
    // A null tab type falls back to 1, the live tab, so with no tab chosen this list is left
    // untouched.
    selectedTabId = tabType.getValue() ?: 1
    // 3 is the movie tab
    if (selectedTabId == 3) {
      val adapter: MovieSearchAdapter = fragment.movieAdapter
      adapter.listOfMovies = filtered
      adapter.notifyDataSetChanged()
      val currentAdapter: MovieSearchAdapter = fragment.movieAdapter
      currentAdapter.setHideSelection(true)
      val second: Boolean = fragment.searchViewModel.hasEmpty.getValue() == true
      val binding: FragmentSearchPortalBinding = fragment.binding
      val emptyView: View = binding.noMoviesFound as View
      val hasItems: Boolean = filtered.isNotEmpty()
      // the empty view is shown only when nothing was found and the flag is off
      val hidden: Boolean = hasItems || second
      // 8 hides the view with View.GONE, 0 shows it with View.VISIBLE.
      emptyView.visibility = if (hidden) 8 else 0
    }
  }
}
