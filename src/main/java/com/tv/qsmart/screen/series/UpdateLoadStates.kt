package com.tv.qsmart.screen.series

import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.tv.qsmart.R

fun PortalSeries.updateLoadStates(loadStates: CombinedLoadStates) {
    val isLoading = loadStates.refresh is LoadState.Loading
    // Empty only once refresh has finished with no items; a failed refresh never counts as empty.
    val isEmpty = loadStates.refresh is LoadState.NotLoading && seriesPagingAdapter.itemCount == 0

    if (isLoading) {
        showShimmer()
    } else {
        // Any state other than Loading stops the shimmer and shows the list.
        binding.shimmerViewContainer.stopShimmer()
        binding.shimmerViewContainer.visibility = View.GONE
        binding.lvStream.visibility = View.VISIBLE

        // Category id "-2" picks the star icon over the error icon.
        val isFavorite = selectedCategory?.category_id == "-2"

        if (isEmpty) {
            binding.emptyLayout.visibility = View.VISIBLE

            // Show favorite icon or error icon based on the condition
            if (isFavorite) {
                binding.emptyIcon.setImageResource(R.drawable.star_white)
            } else {
                binding.emptyIcon.setImageResource(R.drawable.error)
            }

            // Set the text for the empty state
            binding.emptyText.text = "No Contents"
            // Hide the ListView if the data is empty
            binding.lvStream.visibility = View.GONE
        } else {
            // Show the ListView if data is available
            binding.emptyLayout.visibility = View.GONE
            binding.lvStream.visibility = View.VISIBLE
        }
    }
    // Set in every state, including while loading.
    navigationEnabled = true
}
