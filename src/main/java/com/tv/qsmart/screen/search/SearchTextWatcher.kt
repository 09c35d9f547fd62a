/*
 * Debounces search input for a PortalSearch fragment. Each text change removes the runnable posted
 * before it and posts a new one on the fragment's handler after 600 ms, so a search fires only
 * once typing pauses. The pending runnable and the handler belong to the fragment; this class
 * reads and replaces them. When the debounced action runs, a blank query restores the unfiltered
 * tabs and adapter states. Any other query cancels the view model's preloadJob and starts
 * searchAll in its place.
 */
package com.tv.qsmart.screen.search

import app.search.MovieSearchAdapter
import app.search.SeriesSearchAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.Log
import com.tv.qsmart.screen.search.adapter.SearchLiveStreamAdapter
import kotlinx.coroutines.launch

class SearchTextWatcher(private val portalSearch: PortalSearch) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // do nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Without this removal, every earlier keystroke's runnable would still fire and start its
        // own search.
        portalSearch.pendingRunnable?.let { portalSearch.runnableHandler.removeCallbacks(it) }

        portalSearch.pendingRunnable = Runnable { Companion.runDebouncedSearch(portalSearch, s) }

        portalSearch.runnableHandler.postDelayed(
            portalSearch.pendingRunnable!!,
            600L
        )
    }

    companion object {
        fun runDebouncedSearch(portalSearch: PortalSearch, s: CharSequence?) {
            // If there is no playlist yet, the debounced run does nothing.
            val playlist = portalSearch.playList ?: return
            // Trimming makes a query of only spaces count as blank, so it takes the reset branch.
            val query = s?.toString()?.trim().orEmpty()

            if (query.isBlank()) {
                Log.i(portalSearch.logTag, "🔍 Search cleared (Debounced) → calling preloadAll")
                portalSearch.searchViewModel.preloadAll(portalSearch.requireContext(), playlist)

                // If no page has been stored, tab 1 is selected.
                val lastTab = portalSearch.searchViewModel.currentPage.value ?: 1
                portalSearch.selectTab(lastTab)

                portalSearch.binding.noLiveStreamFound.visibility = View.GONE
                portalSearch.binding.noMoviesFound.visibility = View.GONE
                portalSearch.binding.noSeriesFound.visibility = View.GONE
                portalSearch.binding.filterLiveStreams.requestFocus()

                (portalSearch.binding.gridStreams.adapter as? SearchLiveStreamAdapter)?.setShowAll(false)
                (portalSearch.binding.gridSeries.adapter as? SeriesSearchAdapter)?.setNoSelection(false)
                (portalSearch.binding.gridMovies.adapter as? MovieSearchAdapter)?.setHideSelection(false)
            } else {
                Log.i(portalSearch.logTag, "🔍 Starting Search (Debounced) for: $query")
                // Layout on the three grids is switched back on so that new results can be laid
                // out.
                portalSearch.binding.gridStreams.suppressLayout(false)
                portalSearch.binding.gridSeries.suppressLayout(false)
                portalSearch.binding.gridMovies.suppressLayout(false)
                portalSearch.binding.noLiveStreamFound.visibility = View.GONE
                portalSearch.binding.noMoviesFound.visibility = View.GONE
                portalSearch.binding.noSeriesFound.visibility = View.GONE

                val searchViewModel = portalSearch.searchViewModel
                // The application context is passed so that the launched search does not hold the
                // fragment's own context.
                val applicationContext = portalSearch.requireContext().applicationContext

                // preloadJob is shared by preload and search work. Cancelling it first means only
                // the newest query's search keeps running.
                searchViewModel.preloadJob?.cancel()

                searchViewModel.preloadJob = searchViewModel.viewModelScope.launch {
                    searchViewModel.searchAll(
                        applicationContext,
                        playlist,
                        query
                    )
                }
            }
        }
    }
}
