/*
 * Type 0 asks the view model to reload series streams for the selected category and the trimmed
 * search text, but only when a playlist is set. Any other type turns selection off in the category
 * adapter and the series paging adapter and redraws the series rows. SeriesStateRunnable turns
 * selection back on.
 */
package app.series.listener

import android.view.View
import app.ui.adapters.CategoryAdapter
import com.tv.qsmart.screen.series.PortalSeries

internal class SeriesRunnable(val series: PortalSeries, val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                series.apply {
                    if (playList != null) {
                        val filter = binding.search.text.toString().trim()
                        // A non-empty filter clears firstLoad, while an empty filter leaves it as
                        // it is.
                        if (filter.isNotEmpty())
                            firstLoad = false

                        val categoryItem = selectedCategory

                        // Ids "-1" and "-2" are never passed on as a category filter. For example,
                        // "-2" gives null and favorite=true, "-1" gives null and false, "17" gives
                        // "17" and false, and no selected category gives null and false.
                        var catId =
                            if (categoryItem?.category_id == "-1" || categoryItem?.category_id == "-2") {
                                null
                            } else {
                                categoryItem?.category_id
                            }

                        val favorite =
                            if (categoryItem?.category_id == "-2") {
                                true
                            } else {
                                false
                            }

                        // The empty-state layout is hidden before the load starts.
                        binding.emptyLayout.visibility = View.GONE

                        viewModel.getSeriesStream(
                            requireContext(),
                            playList!!,
                            catId,
                            favorite,
                            filter
                        )
                    }
                }
            }

            else -> {
                series.apply {
                    (binding.lvCategory.adapter as? CategoryAdapter)?.selectionDisabled = true
                    seriesPagingAdapter?.selectionDisabled = true
                    // Only the paging adapter is redrawn; the category adapter gets only the flag.
                    seriesPagingAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
