package com.tv.qsmart.screen.movie

import android.view.View

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState

import com.tv.qsmart.R

/**
 * Applies [CombinedLoadStates] changes to update the UI state of the movie list screen.
 *
 * Handles loading and empty states by toggling visibility of views and
 * selecting appropriate icons and messages for empty lists.
 *
 * @param movie The [PortalMovie] containing UI bindings and adapter.
 * @param loadStates The current load state from the Paging library.
 */
fun applyLoadStates(movie: PortalMovie, loadStates: CombinedLoadStates) = with(movie) {
    val isNotLoading = loadStates.refresh is LoadState.NotLoading
    // Empty applies only after a finished refresh; an Error refresh with no items shows the list,
    // not the empty layout.
    val isEmpty = isNotLoading && moviePagingAdapter.itemCount == 0

    if (loadStates.refresh is LoadState.Loading) {
        showLoadingState()
    } else {
        binding.shimmerViewContainer.apply {
            stopShimmer()
            visibility = View.GONE
        }
        binding.lvStream.visibility = View.VISIBLE

        // A null selectedCategory matches neither id and gets the default icon.
        val isFavorites = selectedCategory?.category_id == "-2"
        val isUpdates = selectedCategory?.category_id == "-3"

        if (isEmpty) {
            binding.emptyLayout.visibility = View.VISIBLE
            when {
                isFavorites -> binding.emptyIcon.setImageResource(R.drawable.star_white)
                isUpdates -> binding.emptyIcon.setImageResource(R.drawable.icon_update)
                else -> binding.emptyIcon.setImageResource(R.drawable.error)
            }
            binding.emptyText.text = "No Contents"
            // Overrides the list visibility set above.
            binding.lvStream.visibility = View.GONE
        } else {
            binding.emptyLayout.visibility = View.GONE
            binding.lvStream.visibility = View.VISIBLE
        }
    }
    // Runs on every call, whatever the refresh state.
    categoryFocusLocked = true
}
